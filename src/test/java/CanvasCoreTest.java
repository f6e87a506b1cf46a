import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CanvasCoreTest {

	/** A 40x20 box centred at (x, y); a ShapeElement's data is its id. */
	private static ShapeElement box(int z, String id, Color c, int x, int y) {
		ShapeElement e = new ShapeElement(z, id, c, new Rectangle(0, 0, 40, 20), false, id);
		e.setPosition(x, y);
		return e;
	}

	@Test
	public void showsShapesAtTheirPositionsInZOrderScaledToTheComponent() {
		CanvasFixture f = new CanvasFixture(200, 100);
		f.canvas.setSize(400, 200); // twice the design size
		f.canvas.insertItem(box(2, "top", Color.RED, 50, 50));
		f.canvas.insertItem(box(1, "below", Color.GREEN, 70, 50));
		f.canvas.insertItem(new ShapeElement(1, "ring", Color.BLUE, new Ellipse2D.Double(0, 0, 40, 40), true));
		f.canvas.findItem("ring").setPosition(150, 50);
		java.awt.image.BufferedImage img = f.paint();
		assertEquals(Color.RED.getRGB(), img.getRGB(100, 100)); // centre of the red box, scaled
		assertEquals(Color.RED.getRGB(), img.getRGB(130, 100)); // the red box is above the green one
		assertEquals(Color.GREEN.getRGB(), img.getRGB(170, 100));
		assertEquals(Color.WHITE.getRGB(), img.getRGB(300, 100)); // the ring is hollow
		Color edge = new Color(img.getRGB(300, 61)); // on the ring's top edge, drawn antialiased
		assertTrue(edge.toString(), edge.getBlue() > 200 && edge.getRed() < 200);
	}

	@Test
	public void aClickSendsTheTopmostElementsDataAndItsListenerGetsLocalEvents() {
		CanvasFixture f = new CanvasFixture(200, 100);
		ShapeElement lower = box(1, "lower", Color.GREEN, 50, 50);
		ShapeElement upper = box(2, "upper", Color.RED, 60, 50);
		final List events = new ArrayList();
		upper.setListener(new MouseAdapter() {
			// events come in canvas coordinates with the element as source; it converts them itself
			private void log(String what, MouseEvent e) {
				GraphElement source = (GraphElement) e.getSource();
				java.awt.geom.Point2D p = source.toLocalPoint(e.getX(), e.getY());
				events.add(what + " " + source.getLabel() + " " + (int) p.getX() + "," + (int) p.getY());
			}
			public void mouseEntered(MouseEvent e) { log("entered", e); }
			public void mousePressed(MouseEvent e) { log("pressed", e); }
			public void mouseReleased(MouseEvent e) { log("released", e); }
			public void mouseExited(MouseEvent e) { log("exited", e); }
		});
		f.canvas.insertItem(lower);
		f.canvas.insertItem(upper);
		final List commands = new ArrayList();
		f.canvas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { commands.add(e.getActionCommand()); }
		});
		f.click(55, 50); // both boxes are here; the upper one wins
		f.click(35, 50); // only the lower one
		f.click(150, 90); // empty space
		assertEquals("[upper, lower]", commands.toString());
		assertEquals("[entered upper 15,10, pressed upper 15,10, released upper 15,10, exited upper -5,10]",
				events.toString());
	}
}
