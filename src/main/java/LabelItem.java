/*
 * Shows the text of a KeyableComponent through a ControlComponent panel, painting a background, a
 * border and then the panel's text view clipped to the element's bounds. Mouse and navigation keys
 * move the text box's caret; refreshState then rebuilds the panel content from the box's text with
 * selection and caret markers inserted and regex replacements applied, keeping the scroll offset.
 * onStart and onStop attach or detach the box and register this element as a canvas key listener,
 * and the focused flag decides whether a caret marker is drawn. A lazily made scroll bar, once present,
 * changes the layout through isScrollBarEnabled. Changes the panel reports are passed to the change
 * listener after each paint.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Set;

import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;

public class LabelItem extends GraphElement implements KeyListener {

	private ControlComponent panel;
	private KeyableComponent textBox;
	private boolean scaled;
	private int borderX;
	private int borderY;
	private Cursor cursor;
	public String[] searchPatterns;
	public String[] replacements;
	private int borderWidth;
	private Color borderColor;
	private Color backgroundColor;
	private EmbeddedComponent scrollBar;
	private boolean focused;
	private KeyListener keyDelegate;

	/**
	 * Shows the text box's text on the panel, over the background and inside the border. The
	 * search patterns and replacements start empty.
	 */
	public LabelItem(int z, String name, ControlComponent panel, KeyableComponent textBox, int borderWidth,
			Color borderColor, Color backgroundColor) {
		super(z, name);
		this.panel = panel;
		this.textBox = textBox;
		this.borderWidth = borderWidth;
		this.borderColor = borderColor;
		this.backgroundColor = backgroundColor;
		searchPatterns = new String[0];
		replacements = new String[0];
		refreshState();
	}

	/**
	 * Builds the scroll bar element only on the first call and returns the same one afterwards; its height is
	 * the element height minus the border on both sides (borderWidth << 1 doubles it), and it
	 * shares the panel's scroll bar. The setSize call goes through the override below, which
	 * reruns updateLayout when the superclass reports a change, so the layout can now account for
	 * the scroll bar.
	 */
	public GraphElement ensureScrollBar(GraphCanvas canvas) {
		if (scrollBar == null) {
			scrollBar = new EmbeddedComponent(getZIndex(), canvas, getLabel()
					+ StringTable.get(20972), 17, getHeight()
					- (borderWidth << 1), panel.viewport.getView());
			scrollBar.setToolTip(getLabel());
			setSize(getWidth(), -1);
		}
		return scrollBar;
	}

	public ControlComponent getPanel() {
		return panel;
	}

	/**
	 * Stays false until the scroll bar element exists; otherwise the scroll bar is refreshed first so its enabled
	 * state matches the current content, and updateLayout uses the answer to decide whether to
	 * reserve 18 pixels.
	 */
	public boolean isScrollBarEnabled() {
		if (scrollBar == null)
			return false;
		panel.refresh();
		return panel.viewport.getView().isEnabled();
	}

	@Override
	protected void draw(PaintContext pc) {
		Graphics2D g = pc.getGraphics();
		Shape oldClip = g.getClip();
		AffineTransform xform = pc.getTransform();
		int w = super.preferredWidth;
		int h = super.preferredHeight;
		double zoomX = xform.getScaleX(), zoomY = xform.getScaleY();
		ControlComponent p = getPanel();
		// Paint background and border
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(borderColor);
		for (int i = 0; i < borderWidth; i++)
			g.drawRect(i, i, getWidth() - i, getHeight() - i);
		// Find run-time size & location
		if (!scaled) {
			// When unscaled, the text view lives in device pixels: its origin comes from the
			// transform's translation and its size from the preferred size times the zoom, e.g.
			// preferredWidth 100 at zoom 1.5 gives w 150. The costly setBounds and flush run
			// only when that size changed; otherwise the panel is just moved. The graphics are
			// then scaled by the inverse zoom so the view paints at device scale.
			int x = 0, y = 0;
			if (xform != null) {
				x = (int) xform.getTranslateX();
				y = (int) xform.getTranslateY();
			}
			w = (int) (super.preferredWidth * zoomX);
			h = (int) (super.preferredHeight * zoomY);
			Rectangle r = p.view.getBounds();
			if (r.width == w && r.height == h) {
				p.setLocation(x, y);
			} else {
				p.view.setBounds(x, y, w, h);
				p.flush();
			}
			g.scale(1.0 / zoomX, 1.0 / zoomY);
		}
		// Paint the text view clipped to its bounds plus the border margins
		try {
			// The clip reaches borderX and borderY beyond each side, e.g. w 150 with borderX 2
			// gives x -2 and width 154, and it is intersected with the current clip so painting
			// never widens it.
			Rectangle bounds = new Rectangle(0 - borderX, 0 - borderY, w + 2
					* borderX, h + 2 * borderY);
			Rectangle clip = g.getClip() == null ? null : g.getClip()
					.getBounds();
			if (clip != null)
				bounds = bounds.intersection(clip);
			g.setClip(bounds);
			p.view.paint(g);
		} finally {
			// Restoring scale and clip in finally keeps the shared Graphics usable even if the
			// text view throws while painting. The change flag is reset before the listener runs,
			// so each change is reported once.
			if (!scaled)
				g.scale(zoomX, zoomY);
			g.setClip(oldClip);
			if (p.isDirty() && super.changeListener != null) {
				p.setDirty(false);
				super.changeListener.stateChanged(new ChangeEvent(this));
				p.view.repaint();
			}
		}
		if (shouldRender(pc))
			pc.setCursor(textBox.getCursor());
	}

	public String getText() {
		return textBox.getText();
	}

	/**
	 * setSize and setBounds recompute the layout only when the superclass reports that the
	 * bounds actually changed.
	 */
	@Override
	public boolean setSize(int width, int height) {
		boolean changed = super.setSize(width, height);
		if (changed)
			updateLayout();
		return changed;
	}

	@Override
	public boolean setBounds(int x, int y, int width, int height) {
		boolean changed = super.setBounds(x, y, width, height);
		if (changed)
			updateLayout();
		return changed;
	}

	/**
	 * Centres the scroll bar horizontally, e.g. width 200, scroll bar width 40 and borderWidth 2 give 100 -
	 * 20 - 2 = 78, with y at half the border. The panel, its view size and its text view then all
	 * get the element size, less 18 pixels when the scroll bar is enabled, e.g. 182 for width 200.
	 */
	private final void updateLayout() {
		int w, h;
		if (scrollBar != null) {
			w = getWidth() / 2 - scrollBar.getWidth() / 2 - borderWidth;
			h = borderWidth / 2;
			if (scrollBar != null)
				scrollBar.getComponent().repaint();
			if (isScrollBarEnabled())
				scrollBar.addEffect(new Tween(0, w, h, 1, 0, -1, false));
			else
				scrollBar.addEffect(new Tween(0, w, h, 1, 0, 0, false));
		}
		w = getWidth() - (isScrollBarEnabled() ? 18 : 0);
		panel.setBufferSize(w, getHeight());
		panel.setBounds(0, 0, w, getHeight());
		panel.view.setBounds(0, 0, w, getHeight());
	}

	private final KeyableComponent getTextBox() {
		return textBox;
	}

	@Override
	public boolean isInteractive() {
		return getTextBox() != null;
	}

	/**
	 * Clearing focused before the rebuild means applyTextWithSelection emits no caret marker, only
	 * selection markers if a selection remains.
	 */
	@Override
	public void onStop() {
		KeyableComponent tb = getTextBox();
		if (tb != null)
			tb.detach();
		GraphCanvas canvas = getCanvas();
		if (canvas != null) {
			canvas.removeKeyListener(this);
		}
		focused = false;
		refreshState();
	}

	/**
	 * Needs a canvas already set, since getCanvas() is used without a null check here.
	 */
	@Override
	public void onStart() {
		KeyableComponent tb = getTextBox();
		if (tb != null)
			tb.attach();
		getCanvas().addKeyListener(this);
		focused = true;
		refreshState();
	}

	@Override
	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public Cursor getCursor() {
		return cursor;
	}

	/**
	 * The event point is converted to local coordinates and the offset is clamped to the text,
	 * e.g. offsetAt giving 57 on a 40 character text yields 40, and -3 yields 0. A left drag
	 * extends the selection through moveCaret with set false, a left press places the caret; drags
	 * are consumed, and a press refreshes even without the left button.
	 */
	@Override
	public void dispatchMouse(MouseEvent e) {
		int mods = e.getModifiers();
		boolean leftDown = (mods & MouseEvent.BUTTON1_MASK) != 0;
		// Assign new caret position to the text box
		Point2D point = new Point2D.Double(e.getX(), e.getY());
		toLocalInPlace(point);
		if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
			int offset = Math.max(0, Math.min(panel.offsetAt((int) point.getX(),
					(int) point.getY(), false), textBox.getText().length()));
			e.consume();
			if (leftDown) {
				moveCaret(offset, false);
				refreshState();
			}
		} else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			int offset = Math.max(0, Math.min(panel.offsetAt((int) point.getX(),
					(int) point.getY(), false), textBox.getText().length()));
			if (leftDown)
				moveCaret(offset, true);
			refreshState();
		}
	}

	@Override
	public boolean hasValue() {
		return true;
	}

	/**
	 * Rebuilding clears the panel content, so the scroll offset is saved before and restored
	 * after, all between beginUpdate and endUpdate; the layout is updated first so the content is
	 * laid out at the current width.
	 */
	private final void refreshState() {
		updateLayout();
		getPanel().beginUpdate();
		int oldScrollPos = ((JScrollBar) getPanel().viewport.getView()).getValue();
		getPanel().cleanup();
		applyTextWithSelection(textBox.getText());
		getPanel().setScrollPosition(oldScrollPos);
		getPanel().endUpdate();
		repaintCanvas();
		panel.view.refresh();
		if (scrollBar != null) {
			scrollBar.repaintCanvas();
		}
	}

	/**
	 * Walks selectStart, caret and selectEnd in that order, appending the replaced text before
	 * each position and then its marker. For "hello" with caret 3 and no selection only 3 is used,
	 * giving "hel", caret mark, "lo". With selection 1 to 4 and caret 4: "h", start mark, "ell",
	 * end mark, then an empty span and the caret mark. Replacements run on each span separately,
	 * so markers never pass through the patterns.
	 */
	private final void applyTextWithSelection(String s) {
		int caret = textBox.getCaretPosition();
		int selectStart = textBox.getSelectionStart();
		int selectEnd = textBox.getSelectionEnd();
		// A caret is shown only while this element is focused, the canvas lets it take focus and
		// the caret lies within the text; without that and without a valid selection, plain text
		// is set.
		boolean focus = focused && getCanvas() != null
				&& getCanvas().canFocus(this) && caret > -1
				&& caret <= s.length();
		boolean hasSelection = -1 < selectStart && selectStart < selectEnd
				&& selectEnd <= s.length();
		if (!focus && !hasSelection) {
			applyText(s);
			return;
		}
		if (!hasSelection) { // Without a selection defined, erase selection
								// caret positions
			selectStart = -1;
			selectEnd = -1;
		}
		// Insert the selection and caret markers at their positions
		int positions[] = new int[] { selectStart, focus ? caret : -1, selectEnd };
		int nextOffset = 0;
		boolean selectStartDone = false;
		boolean selectEndDone = false;
		boolean caretDone = false;
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < positions.length; i++) {
			int pos = positions[i];
			if (pos > -1) {
				String substr = s.substring(nextOffset, pos);
				text.append(applyReplacements(substr));
				boolean atStart = pos == selectStart;
				boolean atEnd = pos == selectEnd;
				if (atStart && !selectStartDone) {
					selectStartDone = true;
					// Mark the start of the selection
					text.append(ControlComponent.SELECTION_START_MARK);
				} else if (atEnd && !selectEndDone) {
					selectEndDone = true;
					// Mark the end of the selection
					text.append(ControlComponent.SELECTION_END_MARK);
				} else if (pos == caret) {
					if (!caretDone) {
						caretDone = true;
						// Signal caret position
						text.append(ControlComponent.CARET_MARK);
					}
				} else {
					text.append(StringTable.get(20956));
				}
				nextOffset = pos;
			}
		}
		// Finish the text spans
		text.append(applyReplacements(s.substring(nextOffset)));
		panel.setText(text.toString(), false, true);
		panel.view.refresh();
	}

	private final void applyText(String s) {
		String t = applyReplacements(s);
		getPanel().setText(t, false, true);
	}

	/**
	 * Pairs patterns with replacements up to the shorter array and applies them in order as
	 * regexes, so each pattern sees the output of the ones before it.
	 */
	private final String applyReplacements(String t) {
		for (int i = 0; i < Math.min(searchPatterns.length, replacements.length); i++) {
			t = t.replaceAll(searchPatterns[i], replacements[i]);
		}
		return t;
	}

	/**
	 * Up and Down ask the panel for the neighbouring line's point; Page Up and Page Down shift
	 * that point by the panel height. Holding Shift passes set false, so the selection is extended
	 * rather than the caret moved. refreshState always runs, and the delegate receives the event
	 * even after it was consumed.
	 */
	public void keyPressed(KeyEvent e) {
		int mods = e.getModifiers();
		boolean shift = (mods & ActionEvent.SHIFT_MASK) != 0;
		int offset = -1;
		if (e.getKeyCode() == KeyEvent.VK_UP) {
			e.consume();
			Point p = panel.getPreviousLinePoint();
			if (p != null) {
				offset = panel.offsetAt(p.x, p.y, true);
				moveCaret(offset, shift == false);
			}
		} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			e.consume();
			Point p = panel.getNextLinePoint();
			if (p != null) {
				offset = panel.offsetAt(p.x, p.y, false);
				moveCaret(offset, shift == false);
			}
		} else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
			e.consume();
			Point p = panel.getPreviousLinePoint();
			if (p != null) {
				offset = panel.offsetAt(p.x, p.y - panel.getHeight(), true);
				moveCaret(offset, shift == false);
			}
		} else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
			e.consume();
			Point p = panel.getNextLinePoint();
			if (p != null) {
				offset = panel.offsetAt(p.x, p.y + panel.getHeight(), false);
				moveCaret(offset, shift == false);
			}
		}
		refreshState();
		if (keyDelegate != null)
			keyDelegate.keyPressed(e);
	}

	/**
	 * A negative offset, such as when no position is found, puts the caret at 0, which also drops
	 * any selection.
	 */
	private final void moveCaret(int k, boolean set) {
		if (k > -1) {
			if (set)
				textBox.setCaretPosition(k);
			else
				textBox.moveCaretPosition(k);
		} else
			textBox.setCaretPosition(0);
	}

	/**
	 * The delegate runs before the rebuild, so the refreshed content reflects whatever it changed
	 * in the text box.
	 */
	public void keyReleased(KeyEvent e) {
		if (keyDelegate != null)
			keyDelegate.keyReleased(e);
		refreshState();
	}

	/**
	 * No refresh here; the following key release rebuilds the content.
	 */
	public void keyTyped(KeyEvent e) {
		if (keyDelegate != null)
			keyDelegate.keyTyped(e);
	}

	@Override
	public void repaintCanvas() {
		super.repaintCanvas();
	}

	@Override
	public void collectNodes(Set nodes) {
		// None
	}

	/**
	 * Holds a single delegate; a new one replaces the old and null disables forwarding.
	 */
	public void setKeyDelegate(KeyListener listener) {
		keyDelegate = listener;
	}

	@Override
	public Component getComponent() {
		return textBox;
	}
}
