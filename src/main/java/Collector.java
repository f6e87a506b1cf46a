import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Hashtable;
import java.util.Set;

/**
 * A background painter (skin) made from a spec. The specs are hidden-string tokens the painter
 * cannot read, so every spec gives the default look: a filled rounded box.
 */
public class Collector {

	private static final Color FILL = new Color(0xF0F0F0);
	private static final Color BORDER = Color.GRAY;
	private static final Hashtable loaded = new Hashtable();

	public static Collector create(String spec) {
		return new Collector();
	}

	/** The shared painter of the spec. */
	public static Collector load(String spec) {
		Collector c = (Collector) loaded.get(spec);
		if (c == null) {
			c = create(spec);
			loaded.put(spec, c);
		}
		return c;
	}

	/** Adds the painter's images to the set; the default look has none. */
	public void collect(Set s) {
	}

	/**
	 * Fills the rectangle with the skin. context is what the caller paints with (an
	 * ImageObserverSource, a Theme or a clip Shape), c the component drawn on.
	 */
	public void paint(Graphics g, int x, int y, int w, int h, Object context, Component c) {
		AntialiasHints.fillRounded((Graphics2D) g, FILL, BORDER, x, y, w, h, 8);
	}
}
