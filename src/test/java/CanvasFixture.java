import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

/** Test helper: a real GraphCanvas on a real Session, painted into an image and driven by synthetic events. */
public class CanvasFixture {

	public final File folder;
	public final Session session;
	public final GraphCanvas canvas;

	/** A canvas of the given design size, shown at that size (scale 1), on a Session over a new temp folder. */
	public CanvasFixture(int width, int height) {
		try {
			folder = Files.createTempDirectory("canvas").toFile();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		session = new Session(folder.getPath());
		canvas = new GraphCanvas(session, width, height);
		canvas.setBackground(Color.WHITE);
		canvas.setSize(width, height);
	}

	/** Runs the code on the event thread, as Swing runs the canvas, and waits for it. */
	public static void onEdt(Runnable code) {
		try {
			SwingUtilities.invokeAndWait(code);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Paints the canvas once, as Swing would, and returns the picture. */
	public BufferedImage paint() {
		final BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(new Runnable() {
			public void run() {
				Graphics2D g = image.createGraphics();
				canvas.paint(g);
				g.dispose();
			}
		});
		return image;
	}

	/** The colour at (x, y) after painting. */
	public Color colorAt(int x, int y) {
		return new Color(paint().getRGB(x, y));
	}

	/** The number of pixels of exactly that colour in the rectangle from (x0, y0) to (x1, y1). */
	public static int count(BufferedImage img, int x0, int y0, int x1, int y1, Color c) {
		int n = 0;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if (img.getRGB(x, y) == c.getRGB())
					n++;
		return n;
	}

	public void mouse(int id, int x, int y) {
		mouse(id, x, y, id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK);
	}

	public void mouse(int id, int x, int y, int modifiers) {
		final MouseEvent e = new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, x, y, 1, false,
				MouseEvent.BUTTON1);
		onEdt(new Runnable() {
			public void run() {
				canvas.dispatchEvent(e);
			}
		});
	}

	/** A press and a release at (x, y), with a paint before, as on screen. */
	public void click(int x, int y) {
		paint();
		mouse(MouseEvent.MOUSE_MOVED, x, y);
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
	}

	/** Hands a key to the canvas as the focus owner would get it (the canvas has no real focus in a test). */
	public void key(int id, int code, char ch, int modifiers) {
		final KeyEvent e = new KeyEvent(canvas, id, System.currentTimeMillis(), modifiers, code, ch);
		onEdt(new Runnable() {
			public void run() {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(canvas, e);
			}
		});
	}

	/** Presses a key that types no character (an arrow, Enter, Tab...). */
	public void press(int code, int modifiers) {
		key(KeyEvent.KEY_PRESSED, code, KeyEvent.CHAR_UNDEFINED, modifiers);
		key(KeyEvent.KEY_RELEASED, code, KeyEvent.CHAR_UNDEFINED, modifiers);
	}

	/** Types the text key by key. */
	public void type(String text) {
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			int code = KeyEvent.getExtendedKeyCodeForChar(ch);
			key(KeyEvent.KEY_PRESSED, code, ch, 0);
			key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, ch, 0);
			key(KeyEvent.KEY_RELEASED, code, ch, 0);
		}
	}
}
