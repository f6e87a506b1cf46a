import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeSupport;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.GapContent;
import javax.swing.text.PlainDocument;

/**
 * A scrolling text view that a canvas draws (EmbeddedView); it is never shown in a window of its
 * own. The text wraps to the width given by setBufferSize, scrolls through the viewport's scroll
 * bar, takes the mouse events its view receives and, while editable, the key events of the canvas
 * it is focused on. isDirty reports a change of the text not yet handed on.
 */
public class ControlComponent extends JComponent implements KeyListener, MouseListener, MouseMotionListener,
		ComponentProvider {

	private static final long serialVersionUID = 1L;

	/** The text size; font is drawn at this size. */
	public int fontSize;
	/** The face of the text. */
	public Font font;
	/** Paints the text. */
	public final ContentView view;
	/**
	 * Fires the bounds property (StringTable 4609) with the new bounds when a program moves a
	 * control it placed on a canvas (host), so the element drawing it follows.
	 */
	public final PropertyChangeSupport model = new PropertyChangeSupport(this);
	/** Holds the scroll bar; its value is the scroll offset of the text. */
	public final Viewport viewport;
	/** The canvas a program placed this control on as a plain component (GraphCanvas.addComponents). */
	public final Placement host = new Placement();
	/** The fields of the form the text holds. */
	public final Form form = new Form();
	/** Marks in the text given to setText: where the selection starts and ends, and the caret (shown then). */
	public static final String SELECTION_START_MARK = "\uE000";
	public static final String SELECTION_END_MARK = "\uE001";
	public static final String CARET_MARK = "\uE002";

	/**
	 * The form the text holds: each line "name:value" is a field; a click on any other line hands
	 * that line to the ClickListeners (addClickListener) as a command.
	 */
	public class Form {

		/** The fields as "name:value,name:value", a ':' in a value written as \u0001 and a ',' as \u0002. */
		public String serialize() {
			StringBuilder fields = new StringBuilder();
			String[] lines = StringUtil.split(view.text.getText(), '\n');
			for (int i = 0; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				if (colon < 0)
					continue;
				if (fields.length() > 0)
					fields.append(',');
				fields.append(lines[i].substring(0, colon).trim()).append(':').append(
						lines[i].substring(colon + 1).trim().replace(':', '\u0001').replace(',', '\u0002'));
			}
			return fields.toString();
		}
	}

	/** The canvas a program placed a control on; it owns the control's bounds. */
	public static class Placement {

		private GraphCanvas canvas;

		public void setCanvas(GraphCanvas canvas) {
			this.canvas = canvas;
		}
	}

	private Window window;
	private int maxCapacity;
	private final boolean scrollable;
	private final boolean selectable;
	private final Vector handlers = new Vector();
	Collector collector;
	Theme theme;
	private Container fallbackParent;
	private Point position = new Point();
	private int tabIndex;
	private int bufferWidth;
	private int bufferHeight;
	private int contentHeight;
	private boolean dirty;
	private boolean locked;
	private boolean interactive = true;
	private final DebugStats stats;
	private final Context manager;
	private final Vector clickListeners = new Vector();
	private int pressOffset = -1;
	private boolean updating;
	boolean caretMarked;

	/**
	 * @param initialCapacity the characters the text buffer starts with
	 * @param maxCapacity the most characters kept; the oldest go first (0: no limit)
	 * @param scrollable whether the text scrolls
	 * @param selectable whether the mouse sets the caret and the selection
	 * @param editable whether typed keys edit the text
	 * @param handler a first handler, or null
	 * @param opaque whether the text paints its background
	 */
	public ControlComponent(DebugStats stats, int initialCapacity, int maxCapacity, boolean scrollable,
			boolean selectable, boolean editable, Context manager, Window window, Interactive handler,
			boolean wrapText, boolean opaque) {
		this.stats = stats;
		this.manager = manager;
		this.window = window;
		this.maxCapacity = maxCapacity;
		this.scrollable = scrollable;
		this.selectable = selectable;
		if (handler != null)
			handlers.add(handler);
		setLayout(null);
		setDoubleBuffered(false);
		viewport = new Viewport(new JScrollBar(JScrollBar.VERTICAL, 0, 0, 0, 0));
		view = new ContentView(this, new PlainDocument(new GapContent(Math.max(2, initialCapacity))));
		view.text.setLineWrap(wrapText);
		view.text.setWrapStyleWord(true);
		view.text.setEditable(editable);
		view.text.setOpaque(opaque);
		if (selectable)
			view.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		add(view);
		getScrollBar().addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				view.scrollTo(e.getValue());
			}
		});
		view.addMouseListener(this);
		view.addMouseMotionListener(this);
		view.addMouseWheelListener(new WheelScroller(this));
	}

	private final JScrollBar getScrollBar() {
		return (JScrollBar) viewport.getView();
	}

	/** Shows the control or not, and lays the text out at its current size. */
	public void initialize(boolean visible, boolean focusable) {
		setVisible(visible);
		setFocusable(focusable);
		flush();
	}

	/** Lays the text out at width and shows height of it at a time. */
	public void setBufferSize(int width, int height) {
		this.bufferWidth = width;
		this.bufferHeight = height;
		layoutContent();
	}

	/** Gives the view the control's size and lays the text out again at it. */
	public void flush() {
		view.setSize(getWidth(), getHeight());
		setBufferSize(getWidth(), getHeight());
	}

	void layoutContent() {
		if (updating)
			return;
		ContentView.TextArea text = view.text;
		if (font != null) {
			Font f = fontSize > 0 ? font.deriveFont((float) fontSize) : font;
			if (!f.equals(text.getFont()))
				text.setFont(f);
		}
		Insets insets = view.getInsets();
		int width = Math.max(1, bufferWidth - insets.left - insets.right);
		int visible = Math.max(0, bufferHeight - insets.top - insets.bottom);
		// a wrapping text area reports its preferred height for the width it has
		text.setSize(width, Math.max(1, text.getHeight()));
		contentHeight = text.getPreferredSize().height;
		text.setSize(width, Math.max(contentHeight, visible));
		JScrollBar bar = getScrollBar();
		bar.setValues(scrollable ? bar.getValue() : 0, visible, 0, Math.max(contentHeight, visible));
		bar.setUnitIncrement(text.getFontMetrics(text.getFont()).getHeight());
		bar.setBlockIncrement(Math.max(1, visible));
		// enabled while there is text out of sight
		boolean wasEnabled = bar.isEnabled();
		bar.setEnabled(scrollable && contentHeight > visible);
		// a ScrollBarWidget follows the change under the property name StringTable 4785
		bar.firePropertyChange(StringTable.lookup(4785), wasEnabled, bar.isEnabled());
		view.scrollTo(bar.getValue());
	}

	/** Holds back the layout until endUpdate, while the text is rebuilt. */
	public void beginUpdate() {
		updating = true;
	}

	public void endUpdate() {
		updating = false;
		layoutContent();
		view.repaint();
	}

	/** The height of the whole text at the current width, border included. */
	public int getContentHeight() {
		Insets insets = view.getInsets();
		return contentHeight + insets.top + insets.bottom;
	}

	public void setScrollPosition(int position) {
		if (scrollable)
			getScrollBar().setValue(position);
	}

	public void scrollToBottom() {
		JScrollBar bar = getScrollBar();
		setScrollPosition(bar.getMaximum() - bar.getVisibleAmount());
	}

	private final void scrollToCaret() {
		try {
			Rectangle r = view.text.modelToView(view.text.getCaretPosition());
			JScrollBar bar = getScrollBar();
			if (r == null)
				return;
			if (r.y < bar.getValue())
				setScrollPosition(r.y);
			else if (r.y + r.height > bar.getValue() + bar.getVisibleAmount())
				setScrollPosition(r.y + r.height - bar.getVisibleAmount());
		} catch (BadLocationException e) {
			// the caret is always inside the text
		}
	}

	/**
	 * Replaces the text. The marks in it (SELECTION_START_MARK...) are taken out and set the
	 * selection and the caret.
	 *
	 * @param scrollToTop whether to show the start of the new text; else the scroll offset stays
	 * @param notify whether the change is reported (isDirty)
	 */
	public void setText(String text, boolean scrollToTop, boolean notify) {
		String[] marks = { SELECTION_START_MARK, SELECTION_END_MARK, CARET_MARK };
		int[] at = new int[marks.length];
		for (int m = 0; m < marks.length; m++) {
			at[m] = text.indexOf(marks[m]);
			if (at[m] >= 0) {
				text = text.substring(0, at[m]) + text.substring(at[m] + marks[m].length());
				for (int k = 0; k < m; k++)
					if (at[k] > at[m])
						at[k] -= marks[m].length();
			}
		}
		view.text.setText(text);
		caretMarked = at[2] >= 0;
		if (at[0] >= 0 && at[1] >= 0) {
			// the caret is at one end of the selection, the other end is the anchor
			view.text.setCaretPosition(at[2] == at[0] ? at[1] : at[0]);
			view.text.moveCaretPosition(at[2] == at[0] ? at[0] : at[1]);
		} else if (caretMarked)
			view.text.setCaretPosition(at[2]);
		trimToCapacity();
		if (notify)
			dirty = true;
		layoutContent();
		if (scrollToTop)
			setScrollPosition(0);
		view.repaint();
	}

	/** Adds text at the end, dropping the oldest text beyond the capacity; the change is reported. */
	public void appendText(String text, boolean scrollToEnd) {
		view.text.append(text);
		trimToCapacity();
		dirty = true;
		layoutContent();
		if (scrollToEnd)
			scrollToBottom();
		view.repaint();
	}

	/** The most characters kept (0: no limit); the oldest text beyond it goes now. */
	public void setMaxCapacity(int maxCapacity) {
		this.maxCapacity = maxCapacity;
		trimToCapacity();
		layoutContent();
	}

	private final void trimToCapacity() {
		Document document = view.text.getDocument();
		int excess = document.getLength() - maxCapacity;
		if (maxCapacity > 0 && excess > 0) {
			try {
				document.remove(0, excess);
			} catch (BadLocationException e) {
				// excess is within the text
			}
		}
	}

	/** Clears the text and shows its start. */
	public void cleanup() {
		setText("", true, false);
	}

	public void dispose() {
		cleanup();
		handlers.removeAllElements();
		view.setCanvas(null);
		fallbackParent = null;
	}

	public void refresh() {
		view.refresh();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void setBorderVisible(boolean visible) {
		view.setBorder(visible ? BorderFactory.createLineBorder(Color.GRAY) : null);
		layoutContent();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (font != null && view != null) {
			this.font = font;
			this.fontSize = font.getSize();
			layoutContent();
		}
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		if (view != null) {
			view.text.setForeground(color);
			view.text.setCaretColor(color);
		}
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		if (view != null)
			view.text.setBackground(color);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		Rectangle old = getBounds();
		super.setBounds(x, y, width, height);
		if (host.canvas != null && (old.x != x || old.y != y))
			model.firePropertyChange(StringTable.lookup(4609), old, getBounds());
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		// drawn by a canvas, not by a parent of its own
		if (getParent() == null && fallbackParent != null)
			fallbackParent.repaint();
		else
			super.repaint(tm, x, y, width, height);
	}

	/** The container that repaints this control while it has no parent. */
	public void setFallbackParent(Container parent) {
		this.fallbackParent = parent;
	}

	public void setWindow(Window window) {
		this.window = window;
	}

	/** The screen position the control was last drawn at. */
	public void setPosition(int screenX, int screenY) {
		position.setLocation(screenX, screenY);
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	/** While locked, typed keys do not edit the text. */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** Whether the control takes mouse events. */
	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public void addHandler(Interactive handler) {
		handlers.add(handler);
	}

	public void removeHandler(Interactive handler) {
		handlers.remove(handler);
	}

	public Collector getCollector() {
		return collector;
	}

	/** Sets the skin; the change fires the property StringTable 21123. */
	public void setCollector(Collector collector) {
		Collector old = this.collector;
		this.collector = collector;
		firePropertyChange(StringTable.get(21123), old, collector);
	}

	public void setTheme(Theme theme) {
		this.theme = theme;
	}

	public void collectNodes(Set nodes) {
		GraphElement.collectInto(nodes, collector);
	}

	public void keyPressed(KeyEvent e) {
		edit(e);
	}

	public void keyReleased(KeyEvent e) {
		edit(e);
	}

	public void keyTyped(KeyEvent e) {
		edit(e);
	}

	/** Hands a key event of the canvas to the text; it is consumed so the canvas does not take it too. */
	private final void edit(KeyEvent e) {
		if (!view.text.isEditable() || locked)
			return;
		String before = view.text.getText();
		view.text.processKey(e);
		e.consume();
		if (!before.equals(view.text.getText()))
			dirty = true;
		layoutContent();
		scrollToCaret();
		view.repaint();
	}

	private final int offsetAt(MouseEvent e) {
		return offsetAt(e.getX(), e.getY(), false);
	}

	/**
	 * The text offset nearest the point (x, y) of the view; a point above the text gives 0, one
	 * below it the end. upward tells the direction of a caret move; the offset does not depend on it.
	 */
	public int offsetAt(int x, int y, boolean upward) {
		return view.text.viewToModel(new Point(x - view.text.getX(), y - view.text.getY()));
	}

	/** A point of the view in the line above the caret, at the caret's x; null while the text is not laid out. */
	public Point getPreviousLinePoint() {
		return caretLinePoint(-1);
	}

	/** A point of the view in the line below the caret, at the caret's x; null while the text is not laid out. */
	public Point getNextLinePoint() {
		return caretLinePoint(1);
	}

	private final Point caretLinePoint(int lines) {
		try {
			Rectangle r = view.text.modelToView(view.text.getCaretPosition());
			return r == null ? null
					: new Point(r.x + view.text.getX(), r.y + r.height / 2 + lines * r.height + view.text.getY());
		} catch (BadLocationException e) {
			return null;
		}
	}

	/** The listener gets the commands the user clicks in the text (Form). */
	public void addClickListener(ClickListener listener) {
		clickListeners.add(listener);
	}

	public void mousePressed(MouseEvent e) {
		if (!interactive || !selectable)
			return;
		pressOffset = offsetAt(e);
		if (e.isShiftDown())
			view.text.moveCaretPosition(offsetAt(e));
		else
			view.text.setCaretPosition(offsetAt(e));
		view.repaint();
	}

	public void mouseDragged(MouseEvent e) {
		if (!interactive || !selectable)
			return;
		view.text.moveCaretPosition(offsetAt(e));
		view.repaint();
	}

	/** A press and release at one place on a line that is not a field hands the line to the ClickListeners. */
	public void mouseReleased(MouseEvent e) {
		int offset = pressOffset;
		pressOffset = -1;
		if (offset < 0 || offset != offsetAt(e))
			return;
		try {
			int line = view.text.getLineOfOffset(offset);
			int start = view.text.getLineStartOffset(line);
			String command = view.text.getText(start, view.text.getLineEndOffset(line) - start).trim();
			if (command.length() == 0 || command.indexOf(':') >= 0)
				return;
			Object[] listeners = clickListeners.toArray();
			Frame frame = window instanceof Frame ? (Frame) window : null;
			for (int i = 0; i < listeners.length; i++) {
				if (((ClickListener) listeners[i]).handleCommand(stats, manager, frame, this, command, false, false,
						false, false))
					return;
			}
		} catch (BadLocationException ex) {
			// the offset is within the text
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	/** The colour c greyed: half way to light grey, alpha kept (black gives 96, 96, 96). */
	public static Color getDisabledColor(Color c) {
		return new Color((c.getRed() + 192) / 2, (c.getGreen() + 192) / 2, (c.getBlue() + 192) / 2, c.getAlpha());
	}

	/** Fills width x height with a vertical gradient from top to bottom. */
	public static void drawGradient(Graphics2D g, int width, int height, Color top, Color bottom) {
		Paint old = g.getPaint();
		g.setPaint(new GradientPaint(0, 0, top, 0, height, bottom));
		g.fillRect(0, 0, width, height);
		g.setPaint(old);
	}

	/**
	 * Draws a background layer over width x height: mode 1 tiles it; any other mode scales it to
	 * the area, centred and keeping its proportions when keepAspect is set. fill, if not null, is
	 * painted first.
	 */
	public static void drawLayer(Graphics2D g, Icon layer, int mode, int width, int height, Color fill,
			boolean keepAspect, ImageObserver observer) {
		if (fill != null) {
			g.setColor(fill);
			g.fillRect(0, 0, width, height);
		}
		if (mode == 1) {
			layer.drawTiled(g, 0, 0, width, height, observer);
			return;
		}
		int w = width;
		int h = height;
		int imageWidth = layer.getWidth(observer);
		int imageHeight = layer.getHeight(observer);
		if (keepAspect && imageWidth > 0 && imageHeight > 0) {
			double scale = Math.min((double) width / imageWidth, (double) height / imageHeight);
			w = (int) (imageWidth * scale);
			h = (int) (imageHeight * scale);
		}
		g.drawImage(layer.getImage(), (width - w) / 2, (height - h) / 2, w, h, observer);
	}
}
