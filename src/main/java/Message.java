/** A message that reaches the Session's event bus; its type selects the Listeners it goes to. */
public interface Message {

	Object getType();
}
