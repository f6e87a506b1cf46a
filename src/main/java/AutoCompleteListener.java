/*
 * Suggestions and submission for the text field of a ChipInputField. As the text changes it asks
 * the server, through the Session, for the values that start with it (a request of code 1 naming the
 * element) and shows the answer in the field's PopupMenu; Enter submits an acceptable text as an
 * "add" request (code 2). Subscribed to the Session's event bus, it applies what comes back for the
 * element: a chip added (2) or removed (3), the whole list (4). As a binder (no-arg constructor, bind)
 * it gives an editor field, an EmbeddedComponent holding a TextEditor, the same suggestions; picking
 * one sets the field's text.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

public class AutoCompleteListener extends BaseController implements KeyListener, Listener {

	private PopupMenu menu;
	private Session session;
	/** The chip field, or null for a field given by bind. */
	private ChipInputField field;
	/** The element whose name the messages carry. */
	private GraphElement target;
	private TextEditor editor;
	private int maxSuggestions = Integer.MAX_VALUE;
	/** The text last asked about. */
	private String asked = "";

	public AutoCompleteListener() {
	}

	/** @param maxSuggestions the most suggestions shown */
	public AutoCompleteListener(PopupMenu menu, Session session, ChipInputField field, int maxSuggestions) {
		this.menu = menu;
		this.session = session;
		this.field = field;
		this.target = field;
		this.editor = field.getTextField();
		this.maxSuggestions = maxSuggestions;
	}

	/** n: an EmbeddedComponent holding a TextEditor, on a canvas; the spec is not used. */
	public void bind(GraphElement n, String bindSpec) {
		target = n;
		editor = (TextEditor) ((EmbeddedComponent) n).getComponent();
		session = n.getCanvas().getHost();
		menu = new PopupMenu(n, null, null, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand() != null)
					editor.setText(e.getActionCommand());
			}
		});
		editor.addKeyListener(this);
		addListener(session, this);
	}

	/** Subscribes the listener to the messages the server sends to the session. */
	public void addListener(Session session, AutoCompleteListener listener) {
		session.getEventBus().subscribe(new Object[] { eQ.a(68340), eQ.a(68351) }, listener);
	}

	public void removeListener(Session session, AutoCompleteListener listener) {
		session.getEventBus().unsubscribe(listener);
	}

	/** A text that is not only blank. */
	public boolean isAcceptable(String text) {
		return text != null && text.trim().length() > 0;
	}

	/** Asks the server to add the text as a chip of the field; the chip comes with its answer. The field is emptied. */
	public void submit(String text) {
		send(2, text.trim());
		editor.setText("");
		asked = "";
		menu.close();
	}

	private final void send(int code, String value) {
		ProtocolMessage request = session.getMessageFactory().create(eQ.a(68340));
		request.put(eQ.a(68375), session.getSessionId());
		request.put(eQ.a(68386), code);
		ProtocolMessage entry = request.newChild(eQ.a(68397));
		entry.put(eQ.a(12218), target.getLabel());
		entry.put(eQ.a(11541), value);
		request.add(eQ.a(68397), entry);
		session.send(request);
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER && field != null && isAcceptable(editor.getText()))
			submit(editor.getText());
		else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			menu.close();
	}

	/** A changed text is asked about; a blank one closes the suggestions. */
	public void keyReleased(KeyEvent e) {
		String text = editor.getText();
		if (text.equals(asked))
			return;
		asked = text;
		if (isAcceptable(text))
			send(1, text);
		else
			menu.close();
	}

	public void keyTyped(KeyEvent e) {
	}

	public boolean handleMessage(Message message) {
		ProtocolMessage m = (ProtocolMessage) message;
		String name = String.valueOf(target.getLabel());
		Vector entries = m.getVector(eQ.a(68397));
		int code = m.getInt(eQ.a(68386));
		if (code == 1) {
			if (name.equals(m.getString(eQ.a(12218))))
				showSuggestions(entries);
		} else if (field != null && entries != null
				&& name.equals(((ProtocolMessage) entries.firstElement()).getString(eQ.a(12218)))) {
			if (code == 4)
				field.setItems(entries);
			else
				field.applyUpdate(m);
			field.repaintCanvas();
		}
		return false;
	}

	/** Shows the answered values that still start with the text (ignoring case), or closes the menu if none. */
	private final void showSuggestions(Vector entries) {
		String typed = editor.getText();
		Vector labels = new Vector();
		for (int i = 0; entries != null && i < entries.size() && labels.size() < maxSuggestions; i++) {
			String value = ((ProtocolMessage) entries.elementAt(i)).getString(eQ.a(11541));
			if (isAcceptable(typed) && value.toLowerCase().startsWith(typed.toLowerCase()))
				labels.addElement(value);
		}
		if (labels.isEmpty()) {
			menu.close();
			return;
		}
		menu.typedText = typed;
		menu.setItems(null, (String[]) labels.toArray(new String[labels.size()]));
		menu.open();
	}
}
