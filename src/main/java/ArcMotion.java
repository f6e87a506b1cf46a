/*
 * Places a point on a path from a source point toward this tween's target x, y, lifted upward by a
 * curve that peaks at mid-travel and is flat at both ends.
 */
import java.awt.Point;

/**
 * Moves along an upward arc between the start and the target point.
 */
public class ArcMotion extends ShapeTween
{

  private float startPos = 0;
  private float endPos = 0;

  public ArcMotion(int x, int y, int milliseconds, float startPos, float endPos, float scale, float rotation, int alpha, boolean visible)
  {
    super(milliseconds, x, y, scale, rotation, alpha, visible);
    this.startPos = startPos;
    this.endPos = endPos;
  }

  public ArcMotion(int x, int y, int milliseconds, float startPos, float endPos)
  {
    super(milliseconds, x, y);
    this.startPos = startPos;
    this.endPos = endPos;
  }

  @Override
  public Point positionAt(Tween src, float t)
  {
    // Longer trips get higher arcs: points 100 apart give 20 + 100 / 4 = 45.
    float arcHeight = 20 + distance(src.x, src.y, x, y) / 4;
    // Maps t from 0..1 onto startPos..1-endPos, so the motion can begin or end partway along the
    // arc.
    float p = startPos + t * (1.0f - startPos - endPos);
    Point dst = new Point();
    int px = lerpInt(src.x, x, p);
    int py = lerpInt(src.y, y, p);
    // Recenters progress to -1..1, so 1 - p*p is 0 at the ends and 1 at the midpoint. Subtracting
    // from y lifts the point because AWT y grows downward. From (0,0) to (100,0) at mid-travel,
    // this gives about (50, -45).
    p = Math.min(1.0f, Math.max(-1.0f, (p - 0.5f) * 2.0f));
    py -= (1.0f - p * p) * arcHeight;
    dst.x = px;
    dst.y = py;
    return dst;
  }


  private final int distance(int x, int y, int x2, int y2)
  {
    int a = Math.abs(x-x2);
    int b = Math.abs(y-y2);
    return (int) Math.sqrt(a*a + b*b);
  }

}
