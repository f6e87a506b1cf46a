import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

/** Soft edges around a shape: a drop shadow or a highlight glow. */
public class BorderPainter {

	/** The outermost, faintest edge colour. */
	public static final Color SHADOW_COLOR = new Color(0, 0, 0, 16);
	/** A shadow, from its outer to its inner ring. */
	public static final Color[] DEFAULT_SHADOW_COLORS = { new Color(0, 0, 0, 24), new Color(0, 0, 0, 40),
			new Color(0, 0, 0, 64) };
	/** A glow, from its outer to its inner ring. */
	public static final Color[] HIGHLIGHT_COLORS = { new Color(255, 246, 169, 60), new Color(255, 246, 169, 120),
			new Color(255, 246, 169, 200) };

	/**
	 * Strokes the shape's outline with base at the full width, then with each ramp colour at a
	 * narrower width, so the edge gets stronger towards the outline. Leaves the stroke as it was.
	 */
	public static void drawEdge(Graphics2D g, Shape shape, float width, Color base, Color[] ramp) {
		Stroke old = g.getStroke();
		for (int i = -1; i < ramp.length; i++) {
			g.setColor(i < 0 ? base : ramp[i]);
			g.setStroke(new BasicStroke(width * (ramp.length - i) / (ramp.length + 1), BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND));
			g.draw(shape);
		}
		g.setStroke(old);
	}
}
