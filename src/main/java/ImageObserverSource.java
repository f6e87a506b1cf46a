import java.awt.Image;
import java.awt.image.ImageObserver;

/** Hands out the image observers that repaint the canvas when an image has loaded. */
public interface ImageObserverSource extends ImageObserver {

	ImageObserver observeImage(Image img);

	ImageObserver observeLayer(Icon layer);
}
