import java.awt.AWTEvent;

import javax.swing.JPanel;
import javax.swing.OverlayLayout;

/**
 * A panel that holds stacked canvases, each filling it, over its main canvas. Mouse routers
 * (LayeredMouseRouter, MouseRoutingCanvas) take their size and hit tests from it, fall back to it
 * when no layer accepts an event, and take their cursor from its canvas.
 */
public class Host extends JPanel implements EventFilter {

	private static final long serialVersionUID = 1L;

	/** Gives each thread its own Host.State, DEFAULT until that thread sets it. */
	private static final ThreadLocal STATE = new ThreadLocal() {

		@Override
		protected Host.State initialValue() {
			return Host.State.DEFAULT;
		}
	};

	private final GraphCanvas canvas;

	public Host(GraphCanvas canvas) {
		setLayout(new OverlayLayout(this));
		this.canvas = canvas;
		add(canvas);
	}

	public GraphCanvas getCanvas() {
		return canvas;
	}

	/** The host is the fallback target, so it takes every event. */
	public boolean accepts(AWTEvent e) {
		return true;
	}

	public int getValue() {
		return 0;
	}

	public static State getState() {
		return (State) STATE.get();
	}

	public static void setState(State state) {
		STATE.set(state);
	}

	public enum State {
		DEFAULT
	}
}
