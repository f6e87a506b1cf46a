import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the toolkit: a window with a GraphCanvas on a Session (resources from the folder given as
 * the first argument, or the working folder), a few shapes, a text view, an editor field, and a form
 * built from messages as a server sends them, with a behaviour attached to its check box.
 */
public class Example {

	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Session session = new Session(args.length > 0 ? args[0] : ".");
				GraphCanvas canvas = new GraphCanvas(session, 400, 400);
				canvas.setBackground(Color.WHITE);
				canvas.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						System.out.println("clicked: " + e.getActionCommand());
					}
				});

				ShapeElement button = new ShapeElement(1, "button", Color.ORANGE, new Rectangle(0, 0, 80, 40), false,
						"the orange box");
				button.setPosition(60, 40);
				canvas.insertItem(button);

				ShapeElement mover = new ShapeElement(2, "mover", Color.BLUE, new Ellipse2D.Double(0, 0, 30, 30));
				mover.setPosition(140, 40);
				canvas.insertItem(mover);
				mover.addEffect(new Tween(3000, 340, 40, 255));

				EmbeddedView view = new EmbeddedView(3, session, "log", 360, 120);
				view.setPosition(200, 150);
				canvas.insertItem(view);
				view.setText("A text view on the canvas.\nIt wraps long lines to its width, like this one, "
						+ "which goes on for a while.\nAnd it scrolls with the mouse wheel.");

				canvas.addControl(4, "name", "type here", 14, 200, 24, new Tween(200, 260), true, false, false, true);

				// the form: the widget types and flags the messages use, named by the server's constants
				MessageFactory factory = session.getMessageFactory();
				int[] types = { -941, -18011, -857, -848, -842, -729 };
				int[] flags = { 69144, 68991, 69008, 69027, 68960, 68970, -1095, -1066, -1057, -1039, -968, -927, -913, -904, -893, -878 };
				for (int i = 0; i < types.length; i++)
					factory.defineConstant(eQ.a(-958), eQ.a(types[i]), i + 1);
				for (int i = 0; i < flags.length; i++)
					factory.defineConstant(eQ.a(-1112), eQ.a(flags[i]), i + 1);
				Hashtable radioGroups = new Hashtable();
				show(canvas, form(factory, -729, "colour", 80, 305, 90, 22, "Colour", 0, "0", "red", "green", "blue"), radioGroups);
				GraphElement clear = show(canvas, form(factory, -842, "clear", 190, 306, 20, 20, "clears", 69008, eQ.a(1993)), radioGroups);
				show(canvas, form(factory, -941, "note", 280, 305, 100, 22, "Note", 68991, ""), radioGroups);
				// checking or unchecking the box empties the note
				ComponentBuilder.attachTo(clear, eQ.a(68691), eQ.a(68812) + eQ.a(21893) + "note");

				JFrame frame = new JFrame("GraphCanvas example");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(canvas);
				frame.setSize(416, 440);
				frame.setVisible(true);
				canvas.requestFocus();
			}
		});
	}

	/** A form element's message: type, name, top-left corner, size, caption, one flag (0: none) and values. */
	private static ProtocolMessage form(MessageFactory factory, int type, String name, int x, int y, int w, int h,
			String caption, int flag, String... values) {
		ProtocolMessage m = factory.create(eQ.a(69060));
		ProtocolMessage at = m.newChild(""), size = m.newChild(""), font = m.newChild("");
		m.put(eQ.a(69060), "");
		m.put(eQ.a(12218), name);
		at.put(eQ.a(-1122), x);
		at.put(eQ.a(-1117), y);
		m.put(eQ.a(69093), at);
		size.put(eQ.a(2303), w);
		size.put(eQ.a(2309), h);
		m.put(eQ.a(10542), size);
		font.put(eQ.a(11752), 12);
		m.put(eQ.a(69102), font);
		m.put(eQ.a(-958), factory.getConstant(eQ.a(-958), eQ.a(type)));
		if (flag != 0)
			m.add(eQ.a(-1112), factory.getConstant(eQ.a(-1112), eQ.a(flag)));
		for (int i = 0; i < values.length; i++)
			m.add(eQ.a(-16497), values[i]);
		m.put(eQ.a(-21724), caption);
		return m;
	}

	/** Builds the element, its caption and icon, and shows those that are not on the canvas yet. */
	private static GraphElement show(GraphCanvas canvas, ProtocolMessage m, Hashtable radioGroups) {
		GraphElement[] built = ComponentBuilder.createComponents(m, null, 0, 12, 0, canvas, 20, radioGroups);
		for (int i = 0; i < built.length; i++)
			if (built[i] != null && built[i].getCanvas() == null)
				canvas.insertItem(built[i]);
		return built[0];
	}
}
