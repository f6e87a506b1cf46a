/**
 * Quadratic ease-in that returns t squared and ignores duration.
 */
public class Easing implements Tween.Easing {

	/**
	 * accelerating from zero velocity
	 * @param t a time factor
	 */
	public float ease(float t, long duration) {
		return t*t;
	}

}
