/*
 * Paints a vertical list of fixed-height rows, each with an icon, a text and an optional mark,
 * over background images chosen by row position and selection, and turns mouse hovering and
 * releases into a selection and an ActionEvent. Each row is a five-slot array of icon, text,
 * metadata, key and marked flag; addItem builds it, and the key-based methods match on slot 3.
 * dispatchMouse passes the pointer's local y to hoverAt, and draw reads hoverIndex and
 * selectedIndex to highlight rows. The height is always the row count times rowHeight, so hit
 * testing and painting use the same row geometry.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Set;
import java.util.Vector;

public class OptionList extends GraphElement {
    // Multiple separate lines, each with an icon and some text.
    private int rowHeight;
    private int width;
    private Vector items;
    /**
     * Row under the pointer, -1 after the pointer leaves; hoverAt can set it past the last row,
     * and such a row then just matches nothing.
     */
    private int hoverIndex = -1;
    /**
     * -1 when selectItem finds no matching key.
     */
    private int selectedIndex = 0;
    private GraphCanvas owner;
    /**
     * Every background except rowBg may be null; draw then falls back to rowBg.
     */
    private Collector topBg;
    private Collector rowBg;
    private Collector bottomBg;
    private Collector topSelectedBg;
    private Collector selectedBg;
    private Collector bottomSelectedBg;
    /**
     * Pixel positions inside a row: the icon's horizontal center, the text's left edge and the
     * text baseline measured from the row's top.
     */
    private int iconCenterX;
    private int secondaryX;
    private int textX;
    private int textBaseY;
    private Color textColor;
    private Color selectedTextColor;
    private int fontSize = 12;
    private int fontStyle = Font.BOLD;

    private Cursor rowCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    private ActionListener actionListener = null;
    private String currentValue;


    public OptionList(GraphCanvas owner,
                      int z, String name, String bg, String topBg, String bottomBg,
                      String selectedBg, String topSelectedBg, String bottomSelectedBg,
                      Color textColor, Color selectedTextColor,
                      int rowHeight, int width, int iconCenterX, int secondaryX, int textX, int textBaseY) {
        super(z, name);
        this.owner = owner;
        this.rowHeight = rowHeight;
        this.width = width;
        items = new Vector();
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;

        // Only the plain row background is required; the others are loaded only when a name is
        // given.
        this.topBg = topBg == null ? null : Collector.load(topBg);
        this.rowBg = Collector.load(bg);
        this.bottomBg = bottomBg == null ? null : Collector.load(bottomBg);
        this.topSelectedBg = topSelectedBg == null ? null : Collector.load(topSelectedBg);
        this.selectedBg = selectedBg == null ? null : Collector.load(selectedBg);
        this.bottomSelectedBg = bottomSelectedBg == null ? null : Collector.load(bottomSelectedBg);
        this.textX = textX;
        this.textBaseY = textBaseY;
        this.iconCenterX = iconCenterX;
        this.secondaryX = secondaryX;
    }


    @Override
    public boolean hasValue() {
        return true;
    }

    @Override
    public void dispatchMouse(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_EXITED) {
            // Leaving the list clears the hover highlight without firing anything.
            hoverIndex = -1;
            return;
        }
        Point2D p = toLocalPoint(e.getX(), e.getY());
        hoverAt(p);
        if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            // Fires only on a release over a valid row that differs from the current selection,
            // and only when a listener is set; clicking the selected row again does nothing.
            if (selectedIndex != hoverIndex && actionListener != null && hoverIndex > -1 && hoverIndex < items.size()) {
                Object[] item = (Object[]) items.elementAt(hoverIndex);
                selectedIndex = hoverIndex;
                // The command string is the item's metadata slot; String.valueOf turns a null
                // metadata into "null".
                actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(item[2])));
            }
        }
    }


    public void selectItem(String key) {
        for (int i = 0; i < items.size(); i++) {
            // Matches the first item whose key equals the argument; the stored key must not be
            // null for this call.
            if (((Object[]) items.elementAt(i))[3].equals(key)) {
                selectedIndex = i;
                return;
            }
        }
        // An unknown key clears the selection.
        selectedIndex = -1;
    }

    public void addItem(String key, Icon icon, String text, String metadata) {
        // The marked flag starts false; markItem and unmarkItem change it later.
        items.add(new Object[]{icon, text, metadata, key, Boolean.FALSE});
    }

    public void markItem(String key) {
        setItemFlag(key, Boolean.TRUE);
    }

    public void unmarkItem(String key) {
        setItemFlag(key, Boolean.FALSE);
    }

    public void setItemFlag(String key, Boolean b) {
        if (key == null || b == null) return;
        for (int i = 0; i < items.size(); i++) {
            // Every item with the key is updated, not just the first.
            if (key.equals(((Object[]) items.elementAt(i))[3])) {
                ((Object[]) items.elementAt(i))[4] = b;
            }
        }
    }

    public void removeItem(String key) {
        if (key == null) return;
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(((Object[]) items.elementAt(i))[3])) {
                items.remove(i);
                // Steps back after removal so the item that shifted into this index is checked
                // too.
                i--;
            }
        }
    }

    @Override
    protected void draw(PaintContext ctx) {
        if (hoverIndex >= 0 && rowCursor != null) {
            // The hand cursor is set only while a row is hovered.
            ctx.setCursor(rowCursor);
        }

        for (int i = 0; i < items.size(); i++) {
            Collector bg = rowBg;
            // Hovered and selected rows share the same highlight.
            boolean selected = hoverIndex == i || selectedIndex == i;
            boolean top = i == 0;
            boolean bottom = i == items.size() - 1;
            // Priority: selected top, top, selected bottom, bottom, selected, plain. In a one-item
            // list the top rules win, so the bottom images are never used.
            if (top && selected && topSelectedBg != null) {
                bg = topSelectedBg;
            } else if (top && topBg != null) {
                bg = topBg;
            } else if (bottom && selected && bottomSelectedBg != null) {
                bg = bottomSelectedBg;
            } else if (bottom && bottomBg != null) {
                bg = bottomBg;
            } else if (selected && selectedBg != null) {
                bg = selectedBg;
            }
            // Each background is one pixel taller than its row, so neighboring backgrounds overlap
            // by one pixel.
            bg.paint(ctx.getGraphics(), 0, i * rowHeight, getWidth(),
                    rowHeight + 1, ctx.getClip(), getCanvas().getDisplayComponent());
        }

        boolean bold = (fontStyle & Font.BOLD) != 0;
        boolean italic = (fontStyle & Font.ITALIC) != 0;
        Font font = FontFactory.getFont(bold, italic, fontSize);

        // Marks use the host's icon for the current value; with no current value, a text marker is
        // drawn instead.
        Icon checkIcon = getCurrentValue() == null ? Icon.NONE : owner.getHost().getIcon(getCurrentValue());

        for (int i = 0; i < items.size(); i++) {
            ctx.getGraphics().setFont(font);
            boolean selected = hoverIndex == i || selectedIndex == i;
            Icon icon = (Icon) ((Object[]) items.elementAt(i))[0];
            String text = (String) ((Object[]) items.elementAt(i))[1];
            Image img = icon.getImage();
            if (selected && selectedTextColor != null) {
                ctx.getGraphics().setColor(selectedTextColor);
            } else {
                ctx.getGraphics().setColor(textColor);
            }
            // Centers the icon on iconCenterX and vertically within its row.
            icon.draw(ctx.getGraphics(), iconCenterX - img.getWidth(null) / 2, rowHeight * i + (rowHeight - img.getHeight(null)) / 2, null);
            ctx.getGraphics().drawString(text, textX, textBaseY + rowHeight * i);

            Boolean marked = (Boolean) ((Object[]) items.elementAt(i))[4];
            if (marked && checkIcon == Icon.NONE) {
                // Marked item without an icon for the current value: draw a text marker.
                int textWidth = ctx.getGraphics().getFontMetrics().stringWidth(text);
                // Addition binds tighter than the shift, so size 12 gives (12 + 1) << 1 = 26.
                Font markerFont = FontFactory.getFont(bold, italic, fontSize + 1 << 1);
                ctx.getGraphics().setFont(markerFont);
                ctx.getGraphics().drawString(StringTable.get(102006), textX + textWidth, rowHeight / 2 + rowHeight * i + ctx.getGraphics().getFontMetrics().getHeight() / 2);
            } else if (marked) {
                Image checkImg = checkIcon.getImage();
                // The check image goes 5 px after the end of the text, vertically centered on the
                // row.
                ctx.getGraphics().drawImage(checkImg, textX + 5 + ctx.getGraphics().getFontMetrics().stringWidth(text),
                        rowHeight * i + rowHeight / 2 - checkImg.getHeight(null) / 2, null);
            }

        }
    }

    @Override
    public int getHeight() {
        // Empty lists have a height of zero.
        return rowHeight * items.size();
    }

    @Override
    public int getWidth() {
        return width;
    }

    public void hoverAt(Point2D p) {
        // The int cast truncates toward zero: y = 45 with rowHeight 20 gives row 2, and any y
        // between -1 and 0 also gives row 0.
        hoverIndex = (int) (p.getY() / rowHeight);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void collectNodes(Set nodes) {
        // All six background slots are passed, including those left null.
        collectInto(nodes, topBg);
        collectInto(nodes, rowBg);
        collectInto(nodes, bottomBg);
        collectInto(nodes, topSelectedBg);
        collectInto(nodes, selectedBg);
        collectInto(nodes, bottomSelectedBg);
    }

    public String[] getKeys() {
        String[] keys = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            keys[i] = ((Object[]) items.elementAt(i))[3].toString();
        }
        return keys;
    }

    public String getCurrentValue() {
        return currentValue;
    }

}
