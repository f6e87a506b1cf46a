/*
 * Draws one Java2D Shape, either filled or outlined. Options are a paint, a stroke, antialiasing,
 * an interpolation hint and centring on the origin. Graphics state changed for the draw is put
 * back in a finally block, even if drawing throws. setShape takes the preferred size from the
 * shape's bounds. A null colour hides the element at construction; setPaint or
 * setShapeVisible(true) shows it again. getData returns the string fixed at construction.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Set;

public class ShapeElement extends GraphElement {

    private final String data;
    private Color color;
    private Paint paint;
    private Shape drawnShape;
    private final boolean outline;
    private boolean hidden = false;
    private Stroke stroke;
    private boolean centered;
    private boolean antiAlias;
    private Object interpolation;

    /**
     * Defaults to a filled shape with no data.
     */
    public ShapeElement(int z, String id, Color color, Shape shape) {

        this(z, id, color, shape, false);

    }

    public ShapeElement(int z, String id, Color color, Shape shape,
                        boolean outline) {

        this(z, id, color, shape, outline, null);

    }

    public ShapeElement(int z, String id, Color color, Shape shape,
                        boolean outline, String data) {

        super(z, id);
        this.color = color;
        this.outline = outline; // hollow so don't fill, just draw outline

        this.data = data;

        if (color == null) {
            hidden = true;
        }

        this.setShape(shape);

    }

    public void setShape(Shape shape) {

        this.drawnShape = shape;

        // A null shape leaves the preferred size as it was. Bounds at (5, 5) sized 40 by 20 give a
        // preferred size of 40 by 20; the offset is ignored.
        if (shape != null) {
            Rectangle rect = shape.getBounds();
            this.preferredWidth = rect.width;
            this.preferredHeight = rect.height;

        }

    }

    public Shape getDrawnShape() {
        return drawnShape;
    }

    public void setShapeVisible(boolean shown) {

        this.hidden = !shown;
    } // show or hide

    @Override
    protected void draw(PaintContext ctx) {  // ctx contains the graphics context.

        if (hidden) {
            return;
        }

        Graphics2D g = ctx.getGraphics();
        g.setColor(color);
        // This is read after setColor, so the saved paint is the element's colour, which is what
        // finally puts back.
        Paint paint = g.getPaint();

        if (this.paint != null) {
            g.setPaint(this.paint);

        }


        Stroke stroke = g.getStroke();
        if (this.stroke != null) {
            g.setStroke(this.stroke);
        }

        Object previousAntialias = null;
        // The hint is changed and remembered only when antialiasing is not already on; otherwise
        // previousAntialias stays null and finally leaves the hint alone.
        if (antiAlias) {
            Object o = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            if (o != RenderingHints.VALUE_ANTIALIAS_ON) {
                previousAntialias = o;
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }

        Object previousInterpolation = null;
        if (interpolation != null) {
            Object o = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
            // Hint values are compared by identity, and the hint is changed only when it differs,
            // so it is restored only in that case.
            if (o != interpolation) {
                previousInterpolation = o;
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
            }
        }

        try {

            if (centered) {
                // Bounds spanning x 10 to 50 and y 0 to 20 give a translate of (-30, -10), which
                // puts the shape's centre at the origin.
                Rectangle2D bounds = drawnShape.getBounds2D();
                g.translate(-bounds.getCenterX(), -bounds.getCenterY()); //center
            }

            // outline draws with the current stroke instead of filling, and fill ignores the
            // stroke.
            if (outline) {
                g.draw(this.drawnShape);
            } else {
                g.fill(this.drawnShape);
            }

        } finally {
            if (centered) {
                // The centring translate is undone through ctx.resetTransform, not by a reverse
                // translate.
                ctx.resetTransform();
            }
            g.setPaint(paint);
            g.setStroke(stroke);
            if (previousAntialias != null) {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, previousAntialias);
            }
            if (previousInterpolation != null) {
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, previousInterpolation);
            }
        }

    } // end method draw

    @Override
    public final Object getData() {

        return data;

    } // User arbitrary data method

    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public void collectNodes(Set list) {
    }

    public void setStroke(Stroke stroke) {

        this.stroke = stroke;

    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;

    }

    public void setPaint(Paint paint) {

        this.paint = paint;

        // Setting a paint also makes a hidden shape visible, including one hidden by a null
        // colour.
        this.hidden = false;


    }

    /**
     * Takes a RenderingHints interpolation value; null leaves the hint untouched when drawing.
     */
    public void setInterpolation(Object rendering) {

        interpolation = rendering;

    }

}
