/**
 * Callback notified when a GraphElement is added to or removed from a tree.
 */
public interface TreeListener {
	void onAdded(GraphElement wrapped);

	void onRemoved(GraphElement removeItem);
}
