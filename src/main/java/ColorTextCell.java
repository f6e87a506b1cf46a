/*
 * Draws a fixed-size cell in one of two modes chosen by the public constructors: a Collector
 * renderer paints the content, or, without one, a rounded fill in two colours covers the whole
 * cell. Both constructors delegate to the private one, which sets the preferred size. Text given
 * to setText is handed out only as the cell's data. Node collection is forwarded to the renderer
 * when one is set.
 */
import java.awt.Color;
import java.util.Set;

public class ColorTextCell extends GraphElement {

    private Collector renderer;
    private Color primaryColor;
    private Color secondaryColor;
    private String text = null;

    public ColorTextCell(int z, String name, int width, int height, Color primaryColor, Color secondaryColor) {
        this(z, name, width, height);
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
    }

    public ColorTextCell(int z, String name, int width, int height, Collector renderer) {
        this(z, name, width, height);
        this.renderer = renderer;
    }

    private ColorTextCell(int z, String name, int width, int height) {
        super(z, name);
        super.preferredWidth = width;
        super.preferredHeight = height;
    }

    @Override
    protected void draw(PaintContext context) {
        GraphCanvas canvas = this.getCanvas();
        // Without a canvas there is no display component to hand to the renderer, so nothing is
        // drawn.
        if (canvas == null) {
            return;
        }

        // a renderer takes precedence over the plain two-colour control
        if (this.renderer != null) {
            this.renderer.paint(context.getGraphics(), 0, 0, this.getWidth(), this.getHeight(), context.getTheme(),
                    canvas.getDisplayComponent());
        } else {
            AntialiasHints.fillRounded(context.getGraphics(), this.primaryColor, this.secondaryColor, 0, 0, this.getWidth(), this.getHeight(), 14);
        }

    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public Object getData() {
        return this.text;
    }

    @Override
    public void collectNodes(Set nodes) {
        // With no renderer there is nothing to report, and the node set is left unchanged.
        if (this.renderer != null) {
            this.renderer.collect(nodes);
        }
    }

    public void setRenderer(Collector renderer) {
        this.renderer = renderer;
    }
}
