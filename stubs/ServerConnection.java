/*
 * Stands in for the server behind the Session, which is not part of the toolkit: Session.send hands
 * it each message. An update (a chip added, code 2; removed, code 3; the whole list, code 4; a text
 * update) is delivered back to the Session's subscribers (loopback), and the values of its entries
 * (field 11541 of each entry 68397, filed under the entry's element name 12218) are remembered. A
 * suggestion request (code 1, one entry with the element name and the typed prefix) is answered
 * with a message of type 68351, code 1, naming the element (12218) and holding one entry per
 * remembered value of that element that starts with the prefix (ignoring case). Deliveries come
 * later on the event thread, as replies over a network would.
 */
import java.awt.EventQueue;
import java.util.Hashtable;
import java.util.Vector;

public class ServerConnection {

	private final EventBus bus;
	// element name -> Vector of the values received for it, each once
	private final Hashtable values = new Hashtable();

	public ServerConnection(EventBus bus) {
		this.bus = bus;
	}

	public void send(ProtocolMessage message) {
		if (message.getInt(eQ.a(68386)) == 1) {
			deliver(suggest(message));
			return;
		}
		Vector entries = message.getVector(eQ.a(68397));
		for (int i = 0; entries != null && i < entries.size(); i++) {
			ProtocolMessage entry = (ProtocolMessage) entries.elementAt(i);
			Vector known = valuesOf(entry.getString(eQ.a(12218)));
			String value = entry.getString(eQ.a(11541));
			if (value != null && !known.contains(value))
				known.addElement(value);
		}
		deliver(message);
	}

	private final Vector valuesOf(String name) {
		Vector known = (Vector) values.get(String.valueOf(name));
		if (known == null) {
			known = new Vector();
			values.put(String.valueOf(name), known);
		}
		return known;
	}

	private final ProtocolMessage suggest(ProtocolMessage request) {
		ProtocolMessage asked = request.getChild(eQ.a(68397));
		String name = asked.getString(eQ.a(12218));
		String prefix = String.valueOf(asked.getString(eQ.a(11541))).toLowerCase();
		ProtocolMessage answer = request.newChild(eQ.a(68351));
		answer.put(eQ.a(68375), request.getString(eQ.a(68375)));
		answer.put(eQ.a(68386), 1);
		answer.put(eQ.a(12218), name);
		Vector known = valuesOf(name);
		for (int i = 0; i < known.size(); i++) {
			String value = (String) known.elementAt(i);
			if (value.toLowerCase().startsWith(prefix)) {
				ProtocolMessage entry = request.newChild(eQ.a(68397));
				entry.put(eQ.a(12218), name);
				entry.put(eQ.a(11541), value);
				answer.add(eQ.a(68397), entry);
			}
		}
		return answer;
	}

	private final void deliver(final ProtocolMessage message) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				bus.publish(message);
			}
		});
	}
}
