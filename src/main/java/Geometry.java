import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/** Geometry helpers for hit tests. */
public final class Geometry {

	private Geometry() {
	}

	/**
	 * True when the local point misses the icon (drawn at 0,0): outside it, or on a fully
	 * transparent pixel. No icon (nothing painted yet) excludes nothing.
	 */
	public static boolean excludes(Icon icon, Point2D p) {
		if (icon == null) {
			return false;
		}
		int x = (int) Math.floor(p.getX());
		int y = (int) Math.floor(p.getY());
		if (x < 0 || y < 0 || x >= icon.getWidth(null) || y >= icon.getHeight(null)) {
			return true;
		}
		Image image = icon.getImage();
		return image instanceof BufferedImage && (((BufferedImage) image).getRGB(x, y) >>> 24) == 0;
	}
}
