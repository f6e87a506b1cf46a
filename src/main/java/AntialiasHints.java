import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/** Rendering-hint and composite helpers for the canvas painters. */
public final class AntialiasHints {

	/** Debug gate: frame timing and the debug overlay of the canvas. */
	public static boolean debugInfo;

	private AntialiasHints() {
	}

	public static boolean isAntialiased(Graphics2D g) {
		return RenderingHints.VALUE_ANTIALIAS_ON.equals(g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
	}

	public static void setAntialiased(Graphics2D g, boolean on) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	/** Antialiasing of shapes and text on or off. */
	public static void apply(Graphics2D g, boolean on) {
		setAntialiased(g, on);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				on ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}

	/** Paints over what is there with the alpha (0..1). */
	public static void apply(Graphics2D g, float alpha) {
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
	}

	/** An antialiased rounded box: filled, then outlined. */
	public static void fillRounded(Graphics2D g, Color fill, Color border, int x, int y, int w, int h, int arc) {
		boolean was = isAntialiased(g);
		setAntialiased(g, true);
		g.setColor(fill);
		g.fillRoundRect(x, y, w, h, arc, arc);
		g.setColor(border);
		g.drawRoundRect(x, y, w - 1, h - 1, arc, arc);
		setAntialiased(g, was);
	}
}
