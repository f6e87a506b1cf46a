import java.util.EventListener;

/** Receives the messages of the types it subscribed to on the Session's EventBus. */
public interface Listener extends EventListener {

	/** @return true when the message is consumed: it goes to no further subscriber */
	boolean handleMessage(Message message);
}
