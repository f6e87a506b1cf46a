/*
 * Builds a scrollable, line-wrapped text editor as a JScrollPane around a JTextArea; a GraphCanvas
 * host paints it and feeds it events. processEvent sends mouse events either to the scrollbar
 * under the pointer or to the text area in view coordinates, and remembers a drag target so a drag
 * keeps going to the same child. Other events go to the text area, and then layout is redone.
 * After each key event the text is checked against an optional regex and reverted to the last
 * accepted text on mismatch. An optional mirror component follows the text area's text and caret,
 * and repaints go to the host.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

public class ScrollableTextPane extends JScrollPane implements TextEditor,
		EventComponent {

	/**
	 * Makes the protected processKeyEvent reachable, so the outer processEvent can feed key events
	 * straight to the text area.
	 */
	public static class InnerTextArea extends JTextArea  {

		private static final long serialVersionUID = -5305572015931300025L;
		private final void processKey(KeyEvent e) {
			processKeyEvent(e);
		}
	}

	private final JTextComponent context;
	private static final long serialVersionUID = 1L;
	private final InnerTextArea textArea;

	private final GraphCanvas host;
	/**
	 * The whole text must match this pattern; null accepts any text.
	 */
	private Pattern inputPattern;
	/**
	 * The fallback restored when validation fails. setText also updates it, so text set by code
	 * becomes the new fallback.
	 */
	private String lastValidText = "";
	/**
	 * When non-null, caret and selection are read from it, and getText copies the text area's text
	 * into it.
	 */
	private JTextComponent mirror;
	private float alignmentX = 0f;
	private char maskChar = 0;
	private boolean focusable = true;
	/**
	 * Receives each event after internal handling; for mouse events this is the translated event.
	 */
	private Component forwardTarget;

	public ScrollableTextPane(String text, GraphCanvas host) {
		super(new InnerTextArea());

		// Horizontal scrolling is turned off because lines wrap.
		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		textArea = (InnerTextArea) getViewport().getComponent(0);
		textArea.setLineWrap(true);
		setBackground(textArea.getBackground());
		getViewport().setBackground(textArea.getBackground());
		this.host = host;
		setText(text);

		context = host;

		for (JComponent c : new JComponent[] { this, textArea, this.getViewport() }) {
			c.setEnabled(true);
			c.setVisible(true);
			c.setOpaque(true);
		}

		textArea.setFont(getFont());
		getCaret().setSelectionVisible(true);

		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

		long mask = (AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
				| AWTEvent.MOUSE_WHEEL_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
		// Lets processEvent receive mouse, wheel and key events even when no listeners are
		// registered.
		enableEvents(mask);
		enableInputMethods(true);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// textArea is still null while the superclass constructor runs, so overrides called then
		// skip it.
		if (textArea != null)
			textArea.setFont(font);
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		if (textArea != null) {
			textArea.setForeground(fg);
			// Selected text keeps the normal foreground colour.
			textArea.setSelectedTextColor(fg);
		}
	}

	private final Caret getCaret() {
		return textArea.getCaret();
	}

	public void setPattern(String pattern) {
		// An invalid expression throws PatternSyntaxException here, not at validation time.
		inputPattern = Pattern.compile(pattern);
	}

	public void setForwardTarget(Component component) {
		forwardTarget = component;
	}

	JComponent dragTarget = null;

	@Override
	public void processEvent(AWTEvent e) {
		if (e instanceof MouseEvent) {

			// a scrollbar or the text area keeps receiving mouse events while dragging,
			// translated as the first of them was
			if (dragTarget != null) {
				Point p = dragTarget == textArea ? getViewport().getViewRect().getLocation() : new Point(-dragTarget.getX(), -dragTarget.getY());
				((MouseEvent) e).translatePoint(p.x, p.y);
				e.setSource(dragTarget);
				dragTarget.dispatchEvent(e);
				// Any event other than a drag ends the captured sequence.
				if (e.getID() != MouseEvent.MOUSE_DRAGGED)
					dragTarget = null;
				return;
			}

			if (e instanceof MouseWheelEvent) {
				// The pane itself handles wheel events so its viewport scrolls.
				e.setSource(this);
				super.processEvent(e);

			} else {
				MouseEvent me = (MouseEvent) e;
				JScrollBar vertical = this.getVerticalScrollBar();
				JScrollBar horizontal = this.getHorizontalScrollBar();

				if (vertical != null && vertical.isVisible()
						&& vertical.getBounds().contains(me.getPoint())) {

					// The point is made relative to the bar. For example, a bar at x=180 turns a
					// click at (185, 40) into (5, 40).
					Rectangle r = vertical.getBounds();
					e = new MouseEvent(textArea, me.getID(), me.getWhen(), me
							.getModifiers(), me.getX() - r.x, me.getY() - r.y,
							me.getClickCount(), me.isPopupTrigger(), me
									.getButton());
					vertical.dispatchEvent(e);
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					updateDragTarget(me, vertical);

				} else if (horizontal != null && horizontal.isVisible()
						&& horizontal.getBounds().contains(me.getPoint())) {
					Rectangle r = horizontal.getBounds();
					e = new MouseEvent(textArea, me.getID(), me.getWhen(), me
							.getModifiers(), me.getX() - r.x, me.getY() - r.y,
							me.getClickCount(), me.isPopupTrigger(), me
									.getButton());
					horizontal.dispatchEvent(e);
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					updateDragTarget(me, horizontal);

				} else {
					setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
					// The view origin is added to reach text area coordinates. For example, when
					// scrolled 120 pixels down, (10, 20) becomes (10, 140).
					Rectangle r = this.getViewport().getViewRect();
					e = new MouseEvent(textArea, me.getID(), me.getWhen(), me
							.getModifiers(), me.getX() + r.x, me.getY() + r.y,
							me.getClickCount(), me.isPopupTrigger(), me
									.getButton());
					e.setSource(textArea);
					textArea.dispatchEvent(e);
					updateDragTarget(me, textArea);
				}
			}
			repaint();

		} else {
			// Key events go through processKey and anything else through dispatchEvent. Layout
			// runs afterwards because the edit may change the text size and whether a scrollbar is
			// shown.
			e.setSource(textArea);
			if (e instanceof KeyEvent)
				textArea.processKey((KeyEvent) e);
			else
				textArea.dispatchEvent(e);
			getViewport().doLayout();
			doLayout();

			JScrollBar vertical = this.getVerticalScrollBar();
			JScrollBar horizontal = this.getHorizontalScrollBar();

			if (vertical != null)
				vertical.doLayout();
			if (horizontal != null)
				horizontal.doLayout();
			repaint();
		}

		if (forwardTarget != null)
			forwardTarget.dispatchEvent(e);

		if (e instanceof KeyEvent) {
			KeyEvent ke = (KeyEvent) e;

			// A dead circumflex pressed with no modifiers inserts a text from StringTable at the
			// caret.
			if (ke.getKeyCode() == KeyEvent.VK_DEAD_CIRCUMFLEX
					&& ke.getID() == KeyEvent.KEY_PRESSED && !ke.isShiftDown()
					&& !ke.isAltDown() && !ke.isControlDown())
				insertText(StringTable.get(2104));

			// Only key events trigger validation; mouse edits are not checked here.
			validateText();

		}
	}

	private final void updateDragTarget(MouseEvent e, JComponent target) {
		// A drag or a release arms the target. The next mouse event is then sent to it, and if
		// that event is not another drag, the target is cleared.
		if (e.getID() == MouseEvent.MOUSE_RELEASED
				|| e.getID() == MouseEvent.MOUSE_DRAGGED)
			dragTarget = target;
	}

	public void insertText(String text) {
		// The selection is replaced first, and the caret ends after the inserted text. For
		// example, "abc" with the caret at 1 and "X" inserted gives "aXbc" with the caret at 2.
		deleteSelection();
		String currentText = getText();
		int pos = getCaretPosition();
		setText(currentText.substring(0, pos) + text + currentText.substring(pos));
		setCaretPosition(pos + text.length());
	}

	private final void deleteSelection() {
		String currentText = getText();
		int pos = getCaretPosition(), s = getSelectionStart(), e = getSelectionEnd();

		// Negative positions fall back to the caret, or to 0. For example, "hello" with a
		// selection of 1 to 3 becomes "hlo" with the caret at 1.
		if (pos < 0)
			pos = 0;
		if (s < 0)
			s = pos;
		if (e < 0)
			e = pos;

		if (s != e) {
			setText(currentText.substring(0, s) + currentText.substring(e));
			setCaretPosition(s);
		}
	}

	@Override
	public void paint(Graphics g) {

		// Called for its side effect of bringing the mirror up to date before painting.
		getText();
		
		this.getCaret().setSelectionVisible(true);
		
		super.paint(g);
		RepaintTracker.instance.painted(host);
	}

	public int getSelectionEnd() {
		return mirror != null ? mirror.getSelectionEnd() : textArea
				.getSelectionEnd();
	}

	public int getSelectionStart() {
		return mirror != null ? mirror.getSelectionStart() : textArea
				.getSelectionStart();
	}

	public void setText(String text) {
		// Both branches set the text area; with a mirror, the getText call copies the new text
		// across.
		lastValidText = text;
		if (mirror == null)
			textArea.setText(text);
		else {
			textArea.setText(text);
			getText();
		}
	}

	public String getText() {
		if (mirror != null) {
			String mirrorText = mirror.getText();
			String myText = textArea.getText();
			// The text area is the source of truth. On a mismatch, the mirror's text is replaced,
			// and its caret is set to the mark and then moved to the dot so the selection
			// direction matches.
			if (!mirrorText.equals(myText)) {
				mirror.setText(myText);
				Caret thisCaret = getCaret();
				Caret mirrorCaret = mirror.getCaret();
				mirrorCaret.setDot(thisCaret.getMark());
				mirrorCaret.moveDot(thisCaret.getDot());
			}

			return myText;
		}
		return textArea.getText();
	}

	private final String validateText() {
		String text = getText();
		if (inputPattern == null) {
			lastValidText = text;
			return text;
		}

		Matcher matcher = inputPattern.matcher(text);
		// On a mismatch, the text set back here also resets the fallback to the same value.
		if (!matcher.matches()) {
			setText(lastValidText);
			return lastValidText;
		}

		lastValidText = text;
		return text;
	}

	public void setCaretPosition(int pos) {
		textArea.setCaretPosition(pos);
		if (mirror != null)
			mirror.setCaretPosition(pos);
	}

	public void moveCaretPosition(int pos) {
		textArea.moveCaretPosition(pos);
		if (mirror != null)
			mirror.moveCaretPosition(pos);
	}

	public int getCaretPosition() {
		if (mirror != null)
			return mirror.getCaretPosition();
		return textArea.getCaretPosition();
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		if (host == null)
			super.repaint(tm, x, y, width, height);
		else {
			host.repaint();
		}
	}

	public Component asComponent() {
		return this;
	}

	public boolean isEditable() {
		return textArea.isEditable();
	}

	public void select(int start, int end) {
		if (mirror != null)
			mirror.select(start, end);
		else
			textArea.select(start, end);
	}

	public void setPlaceholder(String text) {
	}

	@Override
	public float getAlignmentX() {
		return alignmentX;
	}

	@Override
	public void setAlignmentX(float alignmentX) {
		this.alignmentX = alignmentX;
	}

	public void setEditable(boolean b) {
		textArea.setEditable(b);
		if (mirror != null)
			mirror.setEditable(b);
	}

	/**
	 * EmbeddedComponent calls this from onStop and enableMirror from onStart, which hide and show
	 * the caret.
	 */
	public void disableMirror() {
		mirror = null;
		getCaret().setVisible(false);
	}

	public void enableMirror() {
		mirror = textArea;
		getCaret().setVisible(true);
	}

	public void setMaskChar(char maskChar) {
		this.maskChar = maskChar;
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// Layout is redone at once so the viewport and scrollbars fit the new size, which
		// EmbeddedComponent.draw sets when the element is not fixed-size.
		super.setBounds(x, y, width, height);
		doLayout();
		getViewport().doLayout();
	}

	@Override
	public void setBounds(Rectangle r) {
		super.setBounds(r);
		doLayout();
		getViewport().doLayout();
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
	}

	@Override
	public void setSize(Dimension d) {
		super.setSize(d);
	}

	public void notifyHost() {
		RepaintTracker.instance.markDirty(host);
	}

	public ContextHolder getContext() {
		return null;
	}

	public boolean isFocusEnabled() {
		return focusable;
	}

	@Override
	public boolean isShowing() {
		return host.isShowing();
	}
}
