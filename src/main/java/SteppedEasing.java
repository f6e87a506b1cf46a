/**
 * Quantizes tween progress into steps of the given period; progress within the last period jumps to the end.
 */
public class SteppedEasing implements Tween.Easing
{

  private long period;

  public SteppedEasing(long period)
  {
    this.period = period;
  }


  public float ease(float p, long duration)
  {
  	long t = Math.round((double) duration * p);

  	// less than one period left: finished
  	if ((duration - t) < period) {
  		return 1.0f;
  	} else {
  	  t -= t % period;
    	return (float) t / duration;
  	}
  }
}
