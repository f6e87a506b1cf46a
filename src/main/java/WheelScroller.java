import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;

/** Scrolls the text of a ControlComponent with the mouse wheel, by lines or by pages. */
public class WheelScroller implements MouseWheelListener {

	private final ControlComponent control;

	public WheelScroller(ControlComponent control) {
		this.control = control;
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		JScrollBar bar = (JScrollBar) control.viewport.getView();
		int step;
		if (e.getScrollType() == MouseWheelEvent.WHEEL_BLOCK_SCROLL)
			step = e.getWheelRotation() * bar.getBlockIncrement();
		else
			step = e.getUnitsToScroll() * bar.getUnitIncrement();
		control.setScrollPosition(bar.getValue() + step);
	}
}
