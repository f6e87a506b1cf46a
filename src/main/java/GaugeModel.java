/*
 * The state and look of a Gauge: the title in the left quarter, then a bar of equal segments over
 * half the width, filled from the left in the bar colour in proportion to the value (0..1) and
 * labelled with the value in percent and its unit, then the subtitle. getMin() is the bar's left
 * inset and getMax() its length, the two numbers Gauge turns a pointer x into a value with. A
 * position of 0 or more marks that many pixels along the bar with a line.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Set;

public class GaugeModel {

	private static final Color TRACK = new Color(220, 220, 220);
	private String title, subtitle, unit = "";
	private float value;
	private int segments = 1;
	private Color color = new Color(60, 140, 220);
	private int width, height;
	private int position = -1;
	private boolean framed;
	private int alpha = 255;
	private Color textColor = Color.black;

	/** The gauge draws no images, so it needs neither the session nor the observer. */
	public GaugeModel(Session session, ImageObserver observer) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public float getValue() {
		return value;
	}

	public void setSegments(int segments) {
		this.segments = segments;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** Whether a frame in the text colour goes round the gauge. */
	public void setFramed(boolean framed) {
		this.framed = framed;
	}

	/** The opacity of the filled part of the bar, 0..255. */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/** The bar's left inset: the title takes the first quarter of the width. */
	public int getMin() {
		return width / 4;
	}

	/** The bar's length: half the width. */
	public int getMax() {
		return width / 2;
	}

	public void draw(Graphics2D g, int x, int y) {
		Font font = FontFactory.getFont(false, false, Math.max(8, height * 6 / 11));
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		int baseline = y + (height + fm.getAscent() - fm.getDescent()) / 2;
		int barX = x + getMin(), length = getMax(), filled = Math.round(value * length);
		int n = Math.max(1, segments);
		for (int s = 0; s < n; s++) {
			int from = s * length / n, to = (s + 1) * length / n - (s < n - 1 ? 2 : 0);
			g.setColor(TRACK);
			g.fillRect(barX + from, y + 2, to - from, height - 4);
			if (filled > from) {
				g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
				g.fillRect(barX + from, y + 2, Math.min(to, filled) - from, height - 4);
			}
		}
		g.setColor(textColor);
		if (framed)
			g.drawRect(x, y, width - 1, height - 1);
		if (position >= 0)
			g.drawLine(barX + position, y, barX + position, y + height - 1);
		if (title != null)
			g.drawString(StringUtil.truncate(title, getMin() - 4, font, ""), x, baseline);
		String percent = Math.round(value * 100) + unit;
		g.drawString(percent, barX + (length - fm.stringWidth(percent)) / 2, baseline);
		if (subtitle != null)
			g.drawString(subtitle, barX + length + 6, baseline);
	}

	/** The gauge has no images to add. */
	public void collectNodes(Set nodes) {
	}
}
