/** Chooses the items that a canvas pick takes part in. */
public interface ItemFilter {

	boolean accepts(Object item);
}
