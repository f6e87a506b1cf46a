/**
 * Quadratic ease-in-out: 0.25 maps to 0.125, 0.5 to 0.5, and 0.75 to 0.875; durationNanos is
 * unused.
 */
public class EaseInOutQuad implements Tween.Easing {
  public float ease( float delta, long durationNanos )
  {
    if ( delta < 0.5f ) {
        delta *= 2;
        return ( delta*delta/2 );
    } else {
        delta = ( 1.0f - delta ) * 2;
        return 1.0f - delta*delta/2;
    }
  }
}
