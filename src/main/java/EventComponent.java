import java.awt.AWTEvent;

/** A component that takes events pushed into it by the element that draws it on a canvas. */
public interface EventComponent {

	void processEvent(AWTEvent e);
}
