import java.awt.Component;

import javax.swing.JScrollBar;

/** Holds the scroll bar of a ControlComponent; its value is the scroll offset of the text. */
public class Viewport {

	private final JScrollBar scrollBar;

	public Viewport(JScrollBar scrollBar) {
		this.scrollBar = scrollBar;
	}

	/** The scroll bar; callers cast it to JScrollBar. */
	public Component getView() {
		return scrollBar;
	}
}
