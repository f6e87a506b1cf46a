import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the toolkit: a window with a GraphCanvas on a Session (resources from the folder given as
 * the first argument, or the working folder), a few shapes, a text view and an editor field.
 */
public class Example {

	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Session session = new Session(args.length > 0 ? args[0] : ".");
				GraphCanvas canvas = new GraphCanvas(session, 400, 300);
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

				JFrame frame = new JFrame("GraphCanvas example");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(canvas);
				frame.setSize(416, 340);
				frame.setVisible(true);
				canvas.requestFocus();
			}
		});
	}
}
