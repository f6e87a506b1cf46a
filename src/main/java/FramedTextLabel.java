import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * A text in a frame: the normal image stretched over the element (the hover image while the pointer
 * is over it), or a filled box with a border where there is no image. Its value is its data, so a
 * click on it sends the value as the canvas action command.
 */
public class FramedTextLabel extends GraphElement {
    private final String normalImage;
    private final String hoverImage;
    private Icon normal;
    private Icon hover;
    private final int padding;
    private String text;
    private final int fontSize;
    private final Color background;
    private Color textColor;

    public FramedTextLabel(int z, String name, String normalImage, String hoverImage, int height, int padding,
            String text, int fontSize, Color background, Color textColor, String value) {
        super(z, name);
        this.normalImage = normalImage;
        this.hoverImage = hoverImage;
        this.padding = padding;
        this.text = text == null ? "" : text;
        this.fontSize = fontSize;
        this.background = background;
        this.textColor = textColor;
        super.preferredHeight = height;
        super.preferredWidth = StringUtil.stringWidth(this.text, FontFactory.getFont(false, false, fontSize)) + 2 * padding;
        setData(value);
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    /** A label like this one under another name (a new row of a form, GraphUtil.layoutItems). */
    public FramedTextLabel copy(String name) {
        return new FramedTextLabel(getZIndex(), name, normalImage, hoverImage, preferredHeight, padding, text,
                fontSize, background, textColor, (String) getData());
    }

    /** Cuts the text to at most that many characters. */
    public void setMaxLength(int maxLength) {
        if (text.length() > maxLength)
            text = text.substring(0, maxLength);
    }

    @Override
    protected void draw(PaintContext context) {
        Graphics2D g = context.getGraphics();
        int w = getWidth();
        int h = getHeight();
        if (normal == null && normalImage != null && getCanvas() != null) {
            normal = getCanvas().getHost().loadIcon(normalImage, getCanvas());
            hover = hoverImage == null ? normal : getCanvas().getHost().loadIcon(hoverImage, getCanvas());
        }
        Icon image = isAtPointer(context) ? hover : normal;
        if (image != null && image != Icon.NONE) {
            g.drawImage(image.getImage(), 0, 0, w, h, context.getObserver(image));
        } else {
            g.setColor(background);
            g.fillRect(0, 0, w, h);
            g.setColor(textColor);
            g.drawRect(0, 0, w - 1, h - 1);
        }
        Font font = FontFactory.getFont(false, false, fontSize);
        g.setFont(font);
        g.setColor(textColor);
        g.drawString(text, padding, (h + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
    }
}
