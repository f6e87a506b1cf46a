import java.awt.Shape;

/** Paints the shape of a graph element. */
public interface ShapePainter {
  public void paint(Tween tween, GraphElement elem, PaintContext context,
      int dx, int dy, float sx, float sy, float orientation, int alpha, Shape shape);
}
