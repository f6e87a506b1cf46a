/*
 * Orders GraphElements by the squared distance of getCenter() from a fixed point, nearest first;
 * with the point at (0,0), a center at (1,1) scores 2 and sorts before one at (3,4), which scores
 * 25.
 */
import java.awt.geom.Point2D;
import java.util.Comparator;

public class ItemComparator implements Comparator {
  private final int centerX;
  private final int centerY;
  public ItemComparator(int centerX, int centerY) {
    this.centerX = centerX;
    this.centerY = centerY;
  }

  public int compare(Object o1, Object o2) {
    final GraphElement r1 = (GraphElement) o1;
    final GraphElement r2 = (GraphElement) o2;

    final double dist1 = squaredDist(r1);
    final double dist2 = squaredDist(r2);

    return dist1<dist2 ? -1 : dist1==dist2 ? 0 : 1;
        
  }

  private final double squaredDist(GraphElement item) {
        Point2D pt = item.getCenter();
        double a = pt.getX()-centerX;
        double b = pt.getY()-centerY;
        return a*a + b*b;
  }
}
