/** A bounded element with a visibility flag and a layout listener. */
public interface Hittable extends Bounded{

	 /**
	  * Bounds keeps this Invalidator and calls revalidate on it when its defined size changes.
	  */
	 public void setListener(final Invalidator listener);

    /** Whether this element is visible. */
    public boolean isVisible();


}
