import java.util.Hashtable;
import java.util.Vector;

/**
 * A protocol message: a type and named fields, each either a scalar (a String, a number or a child
 * message, set by put) or a repeated field (a Vector, appended to by add). The named constants of
 * the fields come from the factory that made it.
 */
public class ProtocolMessage implements Message {

	private final MessageFactory factory;
	private final String type;
	private final Hashtable fields = new Hashtable();

	ProtocolMessage(MessageFactory factory, String type) {
		this.factory = factory;
		this.type = type;
	}

	public Object getType() {
		return type;
	}

	public boolean has(String field) {
		return fields.containsKey(field);
	}

	public void put(String field, Object value) {
		fields.put(field, value);
	}

	/** Appends the value to the repeated field. */
	public void add(String field, Object value) {
		Vector values = getVector(field);
		if (values == null) {
			values = new Vector();
			fields.put(field, values);
		}
		values.addElement(value);
	}

	/** The repeated field, or null when it is absent. */
	public Vector getVector(String field) {
		Object value = fields.get(field);
		return value instanceof Vector ? (Vector) value : null;
	}

	/** The scalar, or the first value of a repeated field; null when absent. */
	private final Object first(Object field) {
		Object value = fields.get(field);
		if (value instanceof Vector)
			return ((Vector) value).isEmpty() ? null : ((Vector) value).firstElement();
		return value;
	}

	/** The value as a String, or null when absent. */
	public String getString(String field) {
		Object value = first(field);
		return value == null ? null : value.toString();
	}

	/** The child message put or first added under the field; an empty message when absent. */
	public ProtocolMessage getChild(Object field) {
		Object value = first(field);
		return value instanceof ProtocolMessage ? (ProtocolMessage) value : new ProtocolMessage(factory, String.valueOf(field));
	}

	/** The number, 0 when absent. */
	private final Number getNumber(String field) {
		Object value = first(field);
		return value == null ? Integer.valueOf(0) : (Number) value;
	}

	public byte getByte(String field) {
		return getNumber(field).byteValue();
	}

	public short getShort(String field) {
		return getNumber(field).shortValue();
	}

	public int getInt(String field) {
		return getNumber(field).intValue();
	}

	/** A new message of that type from the same factory, not yet added to this one. */
	public ProtocolMessage newChild(String type) {
		return factory.create(type);
	}

	/** The named constant of the field group. */
	public Number getConstant(String group, String name) {
		return factory.getConstant(group, name);
	}
}
