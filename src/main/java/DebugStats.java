import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.beans.PropertyChangeSupport;

/**
 * Frame statistics and debug helpers of the toolkit. The Session extends it: the debug windows
 * and the text controls take the session as their DebugStats.
 */
public class DebugStats {

	public static long frames;
	public static long totalNanos;
	public static long maxNanos;
	/** Fires the routed mouse presses, releases and clicks. */
	public static final PropertyChangeSupport changeSupport = new PropertyChangeSupport(DebugStats.class);

	public static void log(String msg) {
		System.err.println(msg);
	}

	/** Class and size of the image; with full, its own description too. */
	public static String describeImage(Image img, boolean full) {
		if (img == null) {
			return String.valueOf(img);
		}
		String s = img.getClass().getName() + '[' + img.getWidth(null) + ',' + img.getHeight(null) + ']';
		return full ? s + ' ' + img : s;
	}

	/** The top-level container that holds c. */
	public static Container findContainer(Component c) {
		Container top = c instanceof Container ? (Container) c : c.getParent();
		while (top != null && top.getParent() != null) {
			top = top.getParent();
		}
		return top;
	}
}
