import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Properties;

/**
 * An image as the Session loads it, with its metadata (ints and flags by key). Sizes follow
 * Image: -1 while not known yet. Equal only to itself.
 */
public class Icon {

	/** Stands in where an element has no image. */
	public static final Icon EMPTY = new Icon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), new Properties());
	/** No icon: what the Session gives for an image it does not have. */
	public static final Icon NONE = new Icon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), new Properties());

	private final Image image;
	private final Properties metadata;

	public Icon(Image image, Properties metadata) {
		this.image = image;
		this.metadata = metadata;
	}

	public Image getImage() {
		return image;
	}

	public int getWidth(ImageObserver obs) {
		return image.getWidth(obs);
	}

	public int getHeight(ImageObserver obs) {
		return image.getHeight(obs);
	}

	/** The width the icon takes on a canvas of that width; no metadata scales it, so its width. */
	public int getScaledWidth(ImageObserver obs, int canvasWidth) {
		return getWidth(obs);
	}

	public boolean draw(Graphics g, int x, int y, ImageObserver obs) {
		return g.drawImage(image, x, y, obs);
	}

	public void paintIcon(Graphics g, int x, int y, ImageObserver obs) {
		draw(g, x, y, obs);
	}

	/** Repeats the image over the rectangle; true when all of it was drawn. */
	public boolean drawTiled(Graphics g, int x, int y, int w, int h, ImageObserver obs) {
		int iw = getWidth(obs);
		int ih = getHeight(obs);
		if (iw <= 0 || ih <= 0) {
			return false;
		}
		Shape clip = g.getClip();
		g.clipRect(x, y, w, h);
		boolean done = true;
		for (int ty = y; ty < y + h; ty += ih) {
			for (int tx = x; tx < x + w; tx += iw) {
				done &= g.drawImage(image, tx, ty, obs);
			}
		}
		g.setClip(clip);
		return done;
	}

	/** Fully loaded, with a size. */
	public boolean isLoaded() {
		return (status() & ImageObserver.ALLBITS) != 0 && image.getWidth(null) > 0 && image.getHeight(null) > 0;
	}

	/** Loading has ended, with the image or with an error. */
	public boolean isComplete() {
		return (status() & (ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT)) != 0;
	}

	private int status() {
		return FontFactory.toolkit().checkImage(image, -1, -1, null);
	}

	public int getInt(String key, int def) {
		try {
			return Integer.parseInt(metadata.getProperty(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public boolean hasFlag(String key) {
		return Boolean.valueOf(metadata.getProperty(key)).booleanValue();
	}
}
