/*
 * Draws a menu tab from three image slices, plus a caption with an optional icon and halo,
 * switching images and colours for the selected and hovered states. A tab counts as selected when
 * its own flag or any child's flag is set. Its caption turns bold when the tab itself or any child
 * is bold. Tabs built without images take the static default sets as they stand at construction,
 * so loadImages must run first; it loads the defaults once. The preferred width comes from the
 * caption's bold width plus padding.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Set;
import java.util.Vector;

public class MenuTab extends GraphElement {
    /**
     * Shared by every tab built without its own images; each set holds the left cap, the middle
     * and the right cap.
     */
    private static Icon[] defaultImages;
    private static Icon[] defaultSelectedImages;
    private static boolean defaultsLoaded = false;
    private String text;
    private boolean selected;
    private Vector children;
    private int fontSize;
    private int padding;
    private Icon[] images;
    private Icon[] selectedImages;
    private Icon[] hoverImages;
    private Icon icon;
    private Icon selectedIcon;
    private Icon hoverIcon;
    private Alignment iconSide;
    private int iconGap;
    private Color textColor;
    private Color selectedTextColor;
    private Color hoverTextColor;
    private Object value;
    private Color haloColor;
    private double verticalFactor;
    private boolean bold;
    private boolean italic;
    private Cursor cursor;
    private boolean showValue;

    public static void loadImages(Session session) {
        // Once loaded, later calls do nothing, even with a different session.
        if (!defaultsLoaded) {
            defaultImages = new Icon[3];
            defaultSelectedImages = new Icon[3];
            defaultImages[0] = session.getImage(StringTable.lookup(12419), null);
            defaultImages[1] = session.getImage(StringTable.lookup(12449), null);
            defaultImages[2] = session.getImage(StringTable.lookup(12479), null);
            defaultSelectedImages[0] = session.getImage(StringTable.lookup(12509), null);
            defaultSelectedImages[1] = session.getImage(StringTable.lookup(12537), null);
            defaultSelectedImages[2] = session.getImage(StringTable.lookup(12565), null);
            defaultsLoaded = true;
        }

    }

    public MenuTab(int z, String name, String text, int height, int fontSize, boolean selected, int padding, Color textColor, Object value) {
        this(z, name, text, height, fontSize, selected, padding, textColor, null, null, null, null, value);
    }

    public MenuTab(int z, String name, String text, int height, int fontSize, boolean selected, int padding, Color textColor, Color haloColor, Icon[] images, Icon[] selectedImages, Icon[] hoverImages, Object value) {
        super(z, name);
        this.iconSide = Alignment.LEFT;
        this.iconGap = 5;
        this.verticalFactor = 0.45D;
        this.bold = true;
        this.italic = false;
        this.cursor = null;
        this.showValue = true;
        this.text = text == null ? "" : text;
        super.preferredHeight = height;
        this.fontSize = fontSize;
        this.selected = selected;
        this.textColor = textColor;
        this.selectedTextColor = textColor;
        this.children = new Vector();
        // Hover text starts as the disabled variant of the text colour, and selected text starts
        // equal to the text colour.
        this.hoverTextColor = ControlComponent.getDisabledColor(textColor);
        // an optional fourth entry in each image set is the tab's icon
        if (images != null && images.length > 3) {
            this.icon = images[3];
        }

        if (selectedImages != null && selectedImages.length > 3) {
            this.selectedIcon = selectedImages[3];
        }

        if (hoverImages != null && hoverImages.length > 3) {
            this.hoverIcon = hoverImages[3];
        }

        // Without base images, all three sets fall back to the defaults, and any hover images
        // passed in are dropped.
        if (images != null) {
            this.images = images;
            this.selectedImages = selectedImages;
            this.hoverImages = hoverImages;
        } else {
            this.images = defaultImages;
            this.selectedImages = defaultSelectedImages;
            this.hoverImages = null;
        }

        // Runs after the text and font size are set, because the preferred width is computed from
        // them.
        this.setPadding(padding);
        this.value = value;
        this.haloColor = haloColor;
    }

    @Override
    protected void draw(PaintContext context) {
        boolean hovered = this.isAtPointer(context);
        // 1 when this tab or any child is selected, else 0.
        int active = !this.selected && !this.anyChildSelected() ? 0 : 1;
        // The tab cursor is shown only over an unselected tab.
        if (hovered && active == 0 && this.getTabCursor() != null) {
            context.setCursor(this.getTabCursor());
        }

        Graphics2D graphics = context.getGraphics();
        AntialiasHints.apply(graphics, true);
        Icon[] parts = this.images;
        Icon shownIcon = this.icon;
        if (active != 0) {
            // Each state falls back to the base image set or icon when its own is missing.
            parts = this.selectedImages != null ? this.selectedImages : parts;
            shownIcon = this.selectedIcon != null ? this.selectedIcon : shownIcon;
        } else if (hovered) {
            parts = this.hoverImages != null ? this.hoverImages : parts;
            shownIcon = this.hoverIcon != null ? this.hoverIcon : shownIcon;
        }

        // left cap, stretched middle and right cap
        graphics.drawImage(parts[0].getImage(), 0, 0, parts[0].getWidth(null), parts[0].getHeight(null), null);
        // The middle slice fills what the caps leave: width 120 with caps of 10 and 12 puts it at
        // x 10 with width 98, and the right cap at x 108. All three slices use the left cap's
        // height.
        graphics.drawImage(parts[1].getImage(), parts[0].getWidth(null), 0, super.preferredWidth - (parts[0].getWidth(null) + parts[2].getWidth(null)), parts[0].getHeight(null), null);
        graphics.drawImage(parts[2].getImage(), super.preferredWidth - parts[2].getWidth(null), 0, parts[2].getWidth(null), parts[0].getHeight(null), null);
        graphics.setFont(FontFactory.getFont(this.bold || this.anyChildActive(), this.italic, this.fontSize));
        String caption = this.text;
        // a prefix on the text selects right or left alignment, centred otherwise
        int alignment = 'C';
        // The prefix match ignores case, and the matched prefix is cut from the caption that gets
        // drawn.
        if (caption.toLowerCase().startsWith(StringTable.lookup(12400))) {
            caption = caption.substring(StringTable.lookup(12400).length());
            alignment = 'R';
        } else if (caption.toLowerCase().startsWith(StringTable.lookup(12410))) {
            caption = caption.substring(StringTable.lookup(12410).length());
            alignment = 'L';
        }

        Rectangle2D bounds = graphics.getFontMetrics().getStringBounds(caption, graphics);
        double textHeight = bounds.getHeight();
        double textWidth = bounds.getWidth();
        int textX;
        // The left inset is a third of the height minus one (height 30 gives 9), and the right
        // inset mirrors it. Centred text sits one pixel right of middle: width 120 with text 50
        // gives 36.
        if (alignment == 'L') {
            textX = super.preferredHeight / 3 - 1;
        } else if (alignment == 'R') {
            textX = (int) (super.preferredWidth - textWidth + 1.0D - super.preferredHeight / 3);
        } else {
            textX = (int) (super.preferredWidth / 2.0D - textWidth / 2.0D + 1.0D);
        }

        // The baseline sits half the text height below verticalFactor times the height: 7 + 30 ×
        // 0.45 = 20.5, truncated to 20.
        int textY = (int) (textHeight / 2.0D + super.preferredHeight * this.verticalFactor);
        if (shownIcon != null) {
            ImageObserver observer = context.getObserver(shownIcon);
            int iconWidth = shownIcon.getWidth(observer);
            int iconX;
            int iconY;
            // The icon goes on its own side of the text with iconGap between them, and the text
            // moves half the icon width the other way to make room.
            if (this.iconSide == Alignment.RIGHT) {
                iconX = textX + (int) textWidth - iconWidth / 2 + this.iconGap;
                textX -= iconWidth / 2;
                iconY = iconWidth / 2;
            } else {
                iconX = textX - iconWidth / 2 - this.iconGap;
                textX += iconWidth / 2;
                iconY = iconWidth / 2;
            }

            shownIcon.paintIcon(graphics, iconX, iconY, observer);
        }

        // The halo is skipped while hovered.
        if (this.haloColor != null && !hovered) {
            float alpha = context.getAlpha();
            graphics.setColor(this.haloColor);

            // halo: the text drawn around its position with fading alpha
            for (int dx = -2; dx <= 2; dx++) {
                for (int dy = -2; dy <= 2; dy++) {
                    if ((dx | dy) != 0) {
                        // The 24 neighbouring offsets get the cube of the alpha divided by 1.5
                        // plus the product of the offsets. With alpha 1 that is about 0.67
                        // directly beside the text and about 0.18 two pixels away diagonally.
                        context.setAlpha(alpha * alpha * alpha / (1.5F + Math.abs(dx) * Math.abs(dy)));
                        graphics.drawString(caption, textX + dx, textY + dy);
                    }
                }
            }

            // The caller's alpha is restored before the main caption is drawn.
            context.setAlpha(alpha);
        }

        if (active != 0) {
            graphics.setColor(this.selectedTextColor);
        } else if (hovered) {
            graphics.setColor(this.hoverTextColor);
        } else {
            graphics.setColor(this.textColor);
        }

        graphics.drawString(caption, textX, textY);
    }

    private final boolean anyChildActive() {
        for (int index = 0; index < this.children.size(); ++index) {
            // A child counts as active here when its bold flag is set.
            if (((MenuTab) this.children.get(index)).bold) {
                return true;
            }
        }

        return false;
    }

    private final boolean anyChildSelected() {
        for (int index = 0; index < this.children.size(); ++index) {
            if (((MenuTab) this.children.get(index)).isTabSelected()) {
                return true;
            }
        }

        return false;
    }

    public void addChild(MenuTab child) {
        this.children.add(child);
    }

    public void setTabSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public Object getData() {
        // Hides the value from getData while showValue is off; getValue still returns it.
        return this.showValue ? this.value : null;
    }

    public Object getValue() {
        return this.value;
    }

    public boolean isTabSelected() {
        return this.selected;
    }

    public void setVerticalFactor(double verticalFactor) {
        this.verticalFactor = verticalFactor;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setPadding(int padding) {
        this.padding = padding;
        // The width is measured with the bold font, whatever the bold setting.
        super.preferredWidth = StringUtil.stringWidth(this.text, FontFactory.getFont(true, false, this.fontSize)) + padding;
    }

    public void setHoverTextColor(Color color) {
        this.hoverTextColor = color;
    }

    public void setSelectedTextColor(Color color) {
        this.selectedTextColor = color;
    }

    @Override
    public void collectNodes(Set nodes) {
        // Only the shared default slices are reported, not this tab's own images or icons.
        collectAll(nodes, defaultImages);
        collectAll(nodes, defaultSelectedImages);
    }

    public void setTabCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getTabCursor() {
        return this.cursor;
    }

    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    public Vector getChildTabs() {
        return this.children;
    }

    public Icon getTextIcon() {
        return this.icon;
    }

    public void setIconGap(int iconGap) {
        this.iconGap = iconGap;
    }

}
