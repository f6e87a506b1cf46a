import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;

/**
 * The paintable part of a ControlComponent: its text area sits inside at the scroll offset, so
 * paint shows the visible part of the text within this view's bounds. Repaints go to the canvas
 * that draws it.
 */
public class ContentView extends JComponent implements ComponentAware {

	private static final long serialVersionUID = 1L;

	/** A text area whose key handling can be fed with the canvas's key events. */
	static class TextArea extends JTextArea {

		private static final long serialVersionUID = 1L;

		TextArea(Document document) {
			super(document);
		}

		void processKey(KeyEvent e) {
			processKeyEvent(e);
		}
	}

	final TextArea text;
	private final ControlComponent control;
	private GraphCanvas canvas;
	private Component display;
	private boolean autoFit;

	ContentView(ControlComponent control, Document document) {
		this.control = control;
		text = new TextArea(document);
		setLayout(null);
		setDoubleBuffered(false);
		text.setDoubleBuffered(false);
		DefaultCaret caret = (DefaultCaret) text.getCaret();
		// drawn on the canvas: the caret does not blink and follows every change of the text
		caret.setBlinkRate(0);
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		caret.setSelectionVisible(true);
		add(text);
	}

	/** While set, a change of this view's size lays the text out again at the new size. */
	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		boolean resized = width != getWidth() || height != getHeight();
		super.setBounds(x, y, width, height);
		if (autoFit && resized)
			control.setBufferSize(width, height);
	}

	/** Lays the text out again and repaints it. */
	public void refresh() {
		control.layoutContent();
		repaint();
	}

	/** Moves the text so that the line at offset shows at the top. */
	void scrollTo(int offset) {
		Insets insets = getInsets();
		text.setLocation(insets.left, insets.top - offset);
		repaint();
	}

	/** Paints the control's skin, if it has one, under the text. */
	@Override
	protected void paintComponent(Graphics g) {
		if (control.collector != null)
			control.collector.paint(g, 0, 0, getWidth(), getHeight(), control.theme, this);
	}

	@Override
	public void paint(Graphics g) {
		// the caret shows while the element drawing the control has the canvas focus, or where the text marked it
		text.getCaret().setVisible(control.caretMarked
				|| text.isEditable() && canvas != null && canvas.isFocusedComponent(control));
		super.paint(g);
	}

	public void setCanvas(GraphCanvas canvas) {
		this.canvas = canvas;
	}

	public void setDisplayComponent(Component display) {
		this.display = display;
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		// the canvas draws this view
		if (canvas == null)
			super.repaint(tm, x, y, width, height);
		else
			canvas.repaint();
	}

	@Override
	public boolean isShowing() {
		return display != null && display.isShowing();
	}
}
