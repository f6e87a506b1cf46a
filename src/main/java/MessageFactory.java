import java.util.Hashtable;

/**
 * Creates the Session's messages and holds the named constants of their fields: the group of a
 * constant is the name of the field it is a value of (a widget type, a flag).
 */
public class MessageFactory {

	// group -> (name -> Integer)
	private final Hashtable constants = new Hashtable();

	/** An empty message of that type. */
	public ProtocolMessage create(String type) {
		return new ProtocolMessage(this, type);
	}

	public void defineConstant(String group, String name, int value) {
		Hashtable names = (Hashtable) constants.get(group);
		if (names == null) {
			names = new Hashtable();
			constants.put(group, names);
		}
		names.put(name, Integer.valueOf(value));
	}

	/** @throws IllegalArgumentException for a name that the group does not define */
	public Number getConstant(String group, String name) {
		Hashtable names = (Hashtable) constants.get(group);
		Number value = names == null ? null : (Number) names.get(name);
		if (value == null)
			throw new IllegalArgumentException(group + ' ' + name);
		return value;
	}
}
