/*
 * Paints the face of a combo box inside the border its owner draws: the icon and the text on the
 * owner's background at the left, and at the right a square drop-down button filled with the
 * four-colour gradient (top to bottom), with a highlight line along its top and left edges, a
 * separating line in borderHighlight and a downward arrow in the secondary colour.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Shape;

public class ComboPainter {

	public static void paint(Graphics2D g, int w, int h, Icon icon, GraphCanvas observer, Color foreground,
			Font font, int lineHeight, String text, Color secondary, Color highlight, int borderWidth,
			Color[] gradient, Color borderHighlight) {
		int inner = h - 2 * borderWidth;
		int buttonX = w - borderWidth - inner;
		// the drop-down button
		Paint oldPaint = g.getPaint();
		g.setPaint(new LinearGradientPaint(0, borderWidth, 0, h - borderWidth,
				new float[] { 0f, 0.49f, 0.5f, 1f }, gradient));
		g.fillRect(buttonX, borderWidth, inner, inner);
		g.setPaint(oldPaint);
		g.setColor(highlight);
		g.drawLine(buttonX + 1, borderWidth, w - borderWidth - 1, borderWidth);
		g.drawLine(buttonX + 1, borderWidth, buttonX + 1, h - borderWidth - 1);
		g.setColor(borderHighlight);
		g.drawLine(buttonX, borderWidth, buttonX, h - borderWidth - 1);
		int cx = buttonX + inner / 2, cy = h / 2, a = Math.max(2, inner / 5);
		g.setColor(secondary);
		g.fillPolygon(new int[] { cx - a, cx + a + 1, cx }, new int[] { cy - a / 2, cy - a / 2, cy + a / 2 + 1 }, 3);
		// the icon and the text, clipped to the space left of the button
		Shape oldClip = g.getClip();
		g.clipRect(borderWidth, borderWidth, buttonX - borderWidth, inner);
		int x = borderWidth + 3;
		if (icon != null && icon != Icon.NONE && icon.getWidth(observer) > 0) {
			icon.draw(g, x, (h - icon.getHeight(observer)) / 2, observer);
			x += icon.getWidth(observer) + 3;
		}
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		g.setColor(foreground);
		g.drawString(text, x, (h - lineHeight) / 2 + fm.getAscent());
		g.setClip(oldClip);
	}
}
