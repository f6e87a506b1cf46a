import java.awt.Shape;

/** Paints the shape of a graph element. */
public interface ShapePainter {
  public void paint(Tween g, GraphElement elem, PaintContext context,
      int _dx, int _dy, float _sx, float _sy, float _orientation, int alpha, Shape beauty);
}
