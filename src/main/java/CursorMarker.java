import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;

/**
 * The canvas's debug overlay: the debug lines in a translucent box, the last frame time and the
 * requested/painted repaint counts, and a small square that moves one step per frame.
 */
public class CursorMarker {

	private final Color color;
	private final int width;
	private final int height;
	private long frameStart;
	private long frameNanos;
	private int frames;
	private int requested;
	private int painted;

	public CursorMarker(Color color, int width, int height) {
		this.color = color;
		this.width = width;
		this.height = height;
	}

	public void begin() {
		frameStart = System.nanoTime();
	}

	public void end() {
		frameNanos = System.nanoTime() - frameStart;
		frames++;
	}

	/** A repaint was requested. */
	public void countRequest() {
		requested++;
	}

	/** A repaint was carried out. */
	public void countPaint() {
		painted++;
	}

	public void drawOn(Graphics g, List lines, GraphCanvas c) {
		FontMetrics fm = g.getFontMetrics();
		String counts = StringUtil.formatMillis(frameNanos / 1000000d) + ' ' + requested + '/' + painted;
		int w = fm.stringWidth(counts);
		for (int i = 0; i < lines.size(); i++) {
			w = Math.max(w, fm.stringWidth(String.valueOf(lines.get(i))));
		}
		g.setColor(new Color(0, 0, 0, 160));
		g.fillRect(0, 0, w + 8, fm.getHeight() * (lines.size() + 1) + 8);
		g.setColor(Color.WHITE);
		g.drawString(counts, 4, 4 + fm.getAscent());
		for (int i = 0; i < lines.size(); i++) {
			g.drawString(String.valueOf(lines.get(i)), 4, 4 + fm.getAscent() + fm.getHeight() * (i + 1));
		}
		g.setColor(color);
		g.fillRect(frames * width % Math.max(width, c.getWidth() - width), c.getHeight() - height, width, height);
	}
}
