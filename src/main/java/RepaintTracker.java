import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.WeakHashMap;
import javax.swing.Timer;

/**
 * Drives the caret blink: every half second it toggles the Flags phase and repaints the canvases
 * marked since the last blink. A canvas that paints by itself in between is unmarked.
 */
public final class RepaintTracker implements ActionListener {

	public static final RepaintTracker instance = new RepaintTracker();

	private final Map marked = new WeakHashMap();
	private final Timer timer = new Timer(500, this);

	private RepaintTracker() {
	}

	/** The canvas needs a repaint on the next blink. */
	public synchronized void markDirty(GraphCanvas canvas) {
		if (canvas != null) {
			marked.put(canvas, Boolean.TRUE);
			if (!timer.isRunning()) {
				timer.start();
			}
		}
	}

	/** The canvas has just painted; its pending mark goes. */
	public synchronized void painted(GraphCanvas canvas) {
		marked.remove(canvas);
	}

	public void actionPerformed(ActionEvent e) {
		Object[] canvases;
		synchronized (this) {
			Flags.caretVisible = !Flags.caretVisible;
			canvases = marked.keySet().toArray();
			marked.clear();
			if (canvases.length == 0) {
				timer.stop();
			}
		}
		for (int i = 0; i < canvases.length; i++) {
			((GraphCanvas) canvases[i]).repaint();
		}
	}
}
