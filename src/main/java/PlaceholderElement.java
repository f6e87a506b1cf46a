/*
 * Draws a light-gray debug marker for an element that is otherwise invisible, and only while its
 * canvas has the debug overlay on. It adds no nodes when collected.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Set;

public class PlaceholderElement extends GraphElement {

    public PlaceholderElement(String name) {

        super(-1, name);

    }

    public PlaceholderElement(String name, String anchor) {

        this(name);
        this.setAnchorName(anchor);

    }

    @Override
    protected void draw(PaintContext n) {

        GraphCanvas canvas = getCanvas();
        if (canvas == null || !canvas.isDebugOverlay()) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        Graphics2D g = n.getGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.setStroke(new BasicStroke(2f));
        int size;

        // With no size, a circle of radius 10 is centred on the origin: -size gives the top-left
        // corner and size << 1 gives the 20-pixel diameter.
        if (width == 0 && height == 0) {
            size = 10;
            g.drawOval(-size, -size, size << 1, size << 1);
        } else {
            // Otherwise a box is drawn with both diagonals and an inscribed oval, and width - 1
            // and height - 1 keep the far edges on the last pixel inside the element.
            g.drawRect(0, 0, width - 1, height - 1);
            g.drawLine(0, 0, width - 1, height - 1);
            g.drawLine(0, height - 1, width - 1, 0);
            g.drawOval(0, 0, width - 1, height - 1);
        }
    }

    @Override
    public void collectNodes(Set list) {
    }

}
