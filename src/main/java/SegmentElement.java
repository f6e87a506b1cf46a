/*
 * Draws a set of line segments in one colour and width, optionally antialiased, and puts the
 * graphics stroke and antialias setting back afterwards. Segments arrive through setSegments, and
 * until then nothing is drawn. Width and height always report -1.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.Iterator;
import java.util.Set;

public class SegmentElement extends GraphElement {

    private Set segments;
    private Color color;
    private final int lineWidth;
    private final boolean antialias;

    public SegmentElement(String name, int z, Color color) {

        super(z, name);

        this.color = color;
        // The short constructor fixes a width of 3 and no antialiasing.
        this.lineWidth = 3;
        this.antialias = false;


    }

    public SegmentElement(String name, int z, Color color, int lineWidth,
                          boolean antialias) {

        super(z, name);

        this.color = color;
        this.lineWidth = lineWidth;
        this.antialias = antialias;
    }

    @Override
    protected void draw(PaintContext n) {

        if (segments == null) {
            return;
        }

        Graphics2D gr = n.getGraphics();
        // prior is read before any change, so only a setting this element altered is restored.
        boolean prior = AntialiasHints.isAntialiased(gr);

        if (antialias) {
            AntialiasHints.setAntialiased(gr, true);
        }

        Stroke priorStroke = gr.getStroke();
        gr.setStroke(new BasicStroke(lineWidth));
        gr.setColor(color);

        for (Iterator i = segments.iterator(); i.hasNext();) {

            // Each set entry must be a Line2D.Double, or the cast throws ClassCastException.
            Line2D.Double segment = (Line2D.Double) i.next();
            gr.draw(segment);

        }

        // The stroke is put back, but the colour is left as this element set it.
        gr.setStroke(priorStroke);

        if (antialias) {
            AntialiasHints.setAntialiased(gr, prior);
        }
    }

    @Override
    public int getWidth() {
        return -1;
    }

    @Override
    public int getHeight() {
        return -1;
    }

    /**
     * The set is kept by reference, so later changes to it show on the next draw.
     */
    public void setSegments(Set segments) {
        this.segments = segments;
    }

    @Override
    public void collectNodes(Set list) {
    }

}
