import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** Fonts, the clock, and small AWT helpers shared by the toolkit; plus its debug switches. */
public final class FontFactory {

	/** Extra consistency checks in the elements. */
	public static boolean debug;
	/** Debug gestures and overlay text on the canvas. */
	public static boolean debugMode;
	public static boolean traceImageUpdates;
	public static boolean trackRepaints;
	/** 1 = interactive, 2 = buffer canvas, 3 = double-buffered. */
	public static int renderMode;

	private static final Hashtable sources = new Hashtable();
	private static final FontSource defaultSource = getFontSource(Font.SANS_SERIF);
	private static Graphics scratch;

	private FontFactory() {
	}

	/** The default family's font, cached by style and size. */
	public static Font getFont(boolean bold, boolean italic, int size) {
		return defaultSource.getFont(bold, italic, size);
	}

	public static FontSource getFontSource(String family) {
		FontSource source = (FontSource) sources.get(family);
		if (source == null) {
			source = new Family(family);
			sources.put(family, source);
		}
		return source;
	}

	/** An off-screen Graphics to measure text with (works headless). */
	public static synchronized Graphics scratchGraphics() {
		if (scratch == null) {
			scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		}
		return scratch;
	}

	public static long nanoTime() {
		return System.nanoTime();
	}

	public static String describe(StackTraceElement e) {
		return e.toString();
	}

	public static boolean equal(Dimension a, Dimension b) {
		return a == null ? b == null : a.equals(b);
	}

	/** The intersection of two clips; null stands for no bound. */
	public static Shape intersectShape(Shape a, Shape b) {
		if (a == null || b == null) {
			return a == null ? b : a;
		}
		Area area = new Area(a);
		area.intersect(new Area(b));
		return area;
	}

	public static Toolkit toolkit() {
		return Toolkit.getDefaultToolkit();
	}

	public static void runLater(Runnable r) {
		EventQueue.invokeLater(r);
	}

	/** Runs r once on the event thread after delayMs. */
	public static void runLater(long delayMs, final Runnable r) {
		Timer timer = new Timer((int) delayMs, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				r.run();
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	public static Window windowOf(Component c) {
		return SwingUtilities.getWindowAncestor(c);
	}

	/** The nearest Frame that holds c, or null. */
	public static Frame findFrame(Component c) {
		for (Component p = c; p != null; p = p.getParent()) {
			if (p instanceof Frame) {
				return (Frame) p;
			}
		}
		return null;
	}

	/** Whether c has a size and its frame is not iconified. */
	public static boolean isPaintable(Component c) {
		Frame frame = findFrame(c);
		return c.getWidth() > 0 && c.getHeight() > 0
				&& (frame == null || (frame.getExtendedState() & Frame.ICONIFIED) == 0);
	}

	/** The fonts of one family, cached by style and size. */
	private static class Family implements FontSource {
		private final String name;
		private final Hashtable fonts = new Hashtable();

		Family(String name) {
			this.name = name;
		}

		public Font getFont(boolean bold, boolean italic, int size) {
			int style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
			Integer key = new Integer(size * 4 + style);
			Font font = (Font) fonts.get(key);
			if (font == null) {
				font = new Font(name, style, size);
				fonts.put(key, font);
			}
			return font;
		}
	}
}
