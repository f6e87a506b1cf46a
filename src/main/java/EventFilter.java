import java.awt.AWTEvent;

/**
 * A target that mouse routers hand events to: accepts tells whether it takes the event, and its
 * getValue (EventSource) orders stacked targets.
 */
public interface EventFilter extends EventSource {

	boolean accepts(AWTEvent e);

	void dispatchEvent(AWTEvent e);
}
