/**
 * Callback notified when a GraphElement is added to or removed from a tree.
 */
public interface TreeListener {
	void added(GraphElement item);

	void removed(GraphElement item);
}
