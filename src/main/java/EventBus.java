import java.util.Vector;

/** Delivers the messages that reach a Session to the Listeners subscribed to their type. */
public class EventBus {

	// each entry is {Object[] types, Listener}
	private final Vector subscriptions = new Vector();

	public void subscribe(Object[] types, Listener listener) {
		subscriptions.addElement(new Object[] { types, listener });
	}

	/** Drops every subscription of the listener. */
	public void unsubscribe(Listener listener) {
		for (int i = subscriptions.size() - 1; i >= 0; i--) {
			if (((Object[]) subscriptions.elementAt(i))[1] == listener)
				subscriptions.removeElementAt(i);
		}
	}

	/** Hands the message to the subscribers of its type, in the order they subscribed, until one consumes it. */
	public void publish(Message message) {
		Object[] all = subscriptions.toArray();
		for (int i = 0; i < all.length; i++) {
			Object[] subscription = (Object[]) all[i];
			Object[] types = (Object[]) subscription[0];
			for (int t = 0; t < types.length; t++) {
				if (types[t].equals(message.getType())) {
					if (((Listener) subscription[1]).handleMessage(message))
						return;
					break;
				}
			}
		}
	}
}
