import java.awt.Point;

/**
 * Moves along an upward arc between the start and the target point.
 */
public class ArcMotion extends ShapeTween
{

  private float startPos = 0;
  private float endPos = 0;

  public ArcMotion(int x, int y, int milliseconds, float startPos, float endPos, float startRatioX, float startRatioY, int node, boolean absolute)
  {
    super(milliseconds, x, y, startRatioX, startRatioY, node, absolute);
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
    float mod = 20 + distance(src.x, src.y, x, y) / 4;
    float p = startPos + t * (1.0f - startPos - endPos);
    Point dst = new Point();
    int x_ = lerpInt(src.x, x, p);
    int y_ = lerpInt(src.y, y, p);
    p = Math.min(1.0f, Math.max(-1.0f, (p - 0.5f) * 2.0f));
    y_ -= (1.0f - p * p) * mod;
    dst.x = x_;
    dst.y = y_;
    return dst;
  }


  private final int distance(int x, int y, int x2, int y2)
  {
    int a = Math.abs(x-x2);
    int b = Math.abs(y-y2);
    return (int) Math.sqrt(a*a + b*b);
  }

}
