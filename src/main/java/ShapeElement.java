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

    private final String label2;
    private Color color;
    private Paint paint;
    private Shape shape2;
    private final boolean outline;
    private boolean hidden = false;
    private Stroke stroke;
    private boolean centered;
    private boolean antiAlias;
    private Object interpolation;

    public ShapeElement(int z, String id, Color color, Shape shape) {

        this(z, id, color, shape, false);

    }

    public ShapeElement(int z, String id, Color color, Shape shape,
                        boolean outline) {

        this(z, id, color, shape, outline, null);

    }

    public ShapeElement(int z, String id, Color color, Shape shape,
                        boolean outline, String label2) {

        super(z, id);
        this.color = color;
        this.outline = outline; // hollow so don't fill, just draw outline

        this.label2 = label2;

        if (color == null) {
            hidden = true;
        }

        this.setShape(shape);

    }

    public void setShape(Shape shape2) {

        this.shape2 = shape2;

        if (shape2 != null) {
            Rectangle rect = shape2.getBounds();
            this.preferredWidth = rect.width;
            this.preferredHeight = rect.height;

        }

    }

    public Shape failUnsupported() {
        return shape2;
    }

    public void setShown(boolean shown) {

        this.hidden = !shown;
    } // show or hide

    @Override
    protected void draw(PaintContext ctx) {  // ctx contains the graphics context.

        if (hidden) {
            return;
        }

        Graphics2D animator = ctx.getGraphics();
        animator.setColor(color);
        Paint paint = animator.getPaint();

        if (this.paint != null) {
            animator.setPaint(this.paint);

        }


        Stroke stroke = animator.getStroke();
        if (this.stroke != null) {
            animator.setStroke(this.stroke);
        }

        Object previousInterpolation = null;
        if (antiAlias) {
            Object o = animator.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            if (o != RenderingHints.VALUE_ANTIALIAS_ON) {
                previousInterpolation = o;
                animator.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }

        Object previousRH = null;
        if (interpolation != null) {
            Object o = animator.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
            if (o != interpolation) {
                previousRH = o;
                animator.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
            }
        }

        try {

            if (centered) {
                Rectangle2D bounds = shape2.getBounds2D();
                animator.translate(-bounds.getCenterX(), -bounds.getCenterY()); //center
            }

            if (outline) {
                animator.draw(this.shape2);
            } else {
                animator.fill(this.shape2);
            }

        } finally {
            if (centered) {
                ctx.resetTransform();
            }
            animator.setPaint(paint);
            animator.setStroke(stroke);
            if (previousInterpolation != null) {
                animator.setRenderingHint(RenderingHints.KEY_ANTIALIASING, previousInterpolation);
            }
            if (previousRH != null) {
                animator.setRenderingHint(RenderingHints.KEY_INTERPOLATION, previousRH);
            }
        }

    } // end method draw

    @Override
    public final Object getData() {

        return label2;

    } // User arbitrary data method

    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public void collectNodes(Set list) {
    }

    public void setStroke(Stroke predator) {

        stroke = predator;

    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;

    }

    public void setPaint(Paint paint) {

        this.paint = paint;

        this.hidden = false;


    }

    public void setInterpolation(Object rendering) {

        interpolation = rendering;

    }

}
