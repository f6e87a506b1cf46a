/**
 * Slow-in slow-out easing following a cosine function. 
 */
public class CosineEasing implements Tween.Easing
{

  public float ease(float t, long duration)
  {
    return (float) (Math.cos(t * Math.PI + Math.PI) + 1.0) / 2.0f;
  }
    
}
