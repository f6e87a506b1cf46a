/*
 * A list drawn on the canvas below its anchor element. Each item is a label with an optional icon
 * (iconKeys[i], loaded through the canvas's Session under the image-path prefix, as Button loads
 * its own icon). open() puts the list on the anchor's canvas, anchored to the anchor's centre when
 * the anchor is on it by name, and close() takes it off. The pointer highlights the item under it,
 * a release on an item chooses it and the wheel scrolls a list longer than MAX_ROWS. Opened from
 * the keyboard it also takes the arrow keys, Enter and Escape from the canvas. Choosing closes the
 * list and sends the ActionListener an ActionEvent whose command is the item's label; Enter with
 * no item highlighted sends a null command.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;

public class PopupMenu extends GraphElement implements KeyListener {

	/** The most rows shown at once; a longer list scrolls. */
	private static final int MAX_ROWS = 8;

	/** True while the list is on its anchor's canvas. */
	public boolean showing;
	/** The highlighted item, -1 for none; set before open to highlight the item shown. */
	public int selectedIndex = -1;
	/** The text typed into the owner, which getSuggestion completes. */
	public String typedText;

	private final GraphElement anchor;
	private final ActionListener listener;
	private String[] iconKeys;
	private String[] labels;
	private int fontSize = 12;
	private boolean openedByKey;
	/**
	 * Set by a press of Enter while open, so that the release of the key that opened the list is
	 * not taken for a choice.
	 */
	private boolean enterPressed;
	/** The item shown in the top row. */
	private int firstRow;
	/** The canvas whose keys the list takes while open, or null. */
	private GraphCanvas keySource;
	private final Color background = Color.white, border = new Color(126, 143, 171),
			highlight = new Color(51, 153, 255);

	public PopupMenu(GraphElement anchor, String[] iconKeys, String[] labels, ActionListener listener) {
		super(anchor.getZIndex() + 1);
		this.anchor = anchor;
		this.listener = listener;
		setAnchor(Alignment.NORTH_WEST);
		setItems(iconKeys, labels);
	}

	/** Null labels make an empty list; the highlight and the scrolling start again. */
	public void setItems(String[] iconKeys, String[] labels) {
		this.iconKeys = iconKeys;
		this.labels = labels == null ? new String[0] : labels;
		selectedIndex = -1;
		firstRow = 0;
		updateSize();
		repaintCanvas();
	}

	public String[] getItems() {
		return labels;
	}

	public void setFontSize(int size) {
		fontSize = size;
		updateSize();
	}

	public void setOpenedByKey(boolean openedByKey) {
		this.openedByKey = openedByKey;
	}

	/**
	 * The highlighted label if it starts with the typed text, else the first label that does
	 * (ignoring case), else null; e.g. typed "ap" over Banana, Apple and apricot gives Apple.
	 */
	public String getSuggestion() {
		String typed = typedText == null ? "" : typedText.toLowerCase();
		if (selectedIndex >= 0 && selectedIndex < labels.length
				&& labels[selectedIndex].toLowerCase().startsWith(typed))
			return labels[selectedIndex];
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].toLowerCase().startsWith(typed))
				return labels[i];
		}
		return null;
	}

	/**
	 * Shows the list with its top-left corner at the anchor's bottom-left corner, as wide as the
	 * anchor or its widest label. Does nothing while the anchor is on no canvas.
	 */
	public void open() {
		GraphCanvas canvas = anchor.getCanvas();
		if (canvas == null)
			return;
		updateSize();
		String name = anchor.getLabel();
		if (name != null && canvas.findItem(name) != null) {
			// an anchored element's coordinates start at the centre of the element it is anchored to
			setAnchorName(name);
			setPosition(-anchor.getWidth() / 2, anchor.getHeight() / 2);
		} else if (anchor.getCenter() != null) {
			setAnchorName(null);
			Point2D c = anchor.getCenter();
			setPosition((int) c.getX() - anchor.getWidth() / 2, (int) c.getY() + anchor.getHeight() / 2);
		}
		if (getCanvas() == null)
			canvas.insertItem(this);
		showing = true;
		enterPressed = false;
		if (openedByKey && keySource == null) {
			keySource = canvas;
			canvas.addKeyListener(this);
		}
		showRow(selectedIndex);
		canvas.repaint();
	}

	public void close() {
		GraphCanvas canvas = getCanvas();
		showing = false;
		if (keySource != null) {
			keySource.removeKeyListener(this);
			keySource = null;
		}
		if (canvas != null) {
			canvas.removeItem(this);
			canvas.repaint();
		}
	}

	@Override
	protected void draw(PaintContext p) {
		Graphics2D g = p.getGraphics();
		int w = getWidth(), h = getHeight(), rowHeight = getRowHeight(), textX = getTextX();
		g.setColor(background);
		g.fillRect(0, 0, w, h);
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		for (int row = 0; row < MAX_ROWS && firstRow + row < labels.length; row++) {
			int i = firstRow + row, y = row * rowHeight;
			if (i == selectedIndex) {
				g.setColor(highlight);
				g.fillRect(0, y, w, rowHeight);
			}
			if (iconKeys != null && i < iconKeys.length && iconKeys[i] != null && getCanvas() != null) {
				Icon icon = getCanvas().getHost().getIcon(StringTable.get(-15575) + iconKeys[i]);
				g.drawImage(icon.getImage(), 2, y + 2, rowHeight - 4, rowHeight - 4, p.getObserver(icon));
			}
			g.setColor(i == selectedIndex ? Color.white : Color.black);
			g.drawString(labels[i], textX, y + (rowHeight - fm.getHeight()) / 2 + fm.getAscent());
		}
		g.setColor(border);
		g.drawRect(0, 0, w - 1, h - 1);
	}

	@Override
	public boolean hasValue() {
		return true;
	}

	/** The wheel scrolls by rows; the pointer highlights the item under it and a release chooses it. */
	@Override
	public void dispatchMouse(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_WHEEL) {
			scrollTo(firstRow + ((MouseWheelEvent) e).getWheelRotation());
			return;
		}
		Point2D p = toLocalPoint(e.getX(), e.getY());
		int i = firstRow + (int) (p.getY() / getRowHeight());
		if (!withinBounds(p) || i >= labels.length)
			return;
		selectedIndex = i;
		repaintCanvas();
		if (e.getID() == MouseEvent.MOUSE_RELEASED)
			choose(labels[i]);
	}

	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_UP:
			move(-1);
			break;
		case KeyEvent.VK_DOWN:
			move(1);
			break;
		case KeyEvent.VK_PAGE_UP:
			move(-MAX_ROWS);
			break;
		case KeyEvent.VK_PAGE_DOWN:
			move(MAX_ROWS);
			break;
		case KeyEvent.VK_ESCAPE:
			close();
			break;
		case KeyEvent.VK_ENTER:
			enterPressed = true;
			break;
		}
	}

	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER && enterPressed)
			choose(selectedIndex >= 0 && selectedIndex < labels.length ? labels[selectedIndex] : null);
	}

	public void keyTyped(KeyEvent e) {
	}

	private final void choose(String label) {
		close();
		listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, label));
	}

	private final void move(int delta) {
		if (labels.length == 0)
			return;
		selectedIndex = Math.max(0, Math.min(labels.length - 1, selectedIndex + delta));
		showRow(selectedIndex);
		repaintCanvas();
	}

	/** Scrolls just enough to show the item, if there is one. */
	private final void showRow(int i) {
		if (i < 0)
			return;
		if (i < firstRow)
			scrollTo(i);
		else if (i >= firstRow + MAX_ROWS)
			scrollTo(i - MAX_ROWS + 1);
	}

	private final void scrollTo(int row) {
		firstRow = Math.max(0, Math.min(row, labels.length - MAX_ROWS));
		repaintCanvas();
	}

	private final Font getFont() {
		return FontFactory.getFont(false, false, fontSize);
	}

	private final int getRowHeight() {
		return StringUtil.getFontMetrics(getFont()).getHeight() + 4;
	}

	/** Text starts after a square icon column when the list has icons. */
	private final int getTextX() {
		return iconKeys != null && iconKeys.length > 0 ? getRowHeight() + 2 : 4;
	}

	private final void updateSize() {
		FontMetrics fm = StringUtil.getFontMetrics(getFont());
		int w = anchor.getWidth();
		for (int i = 0; i < labels.length; i++)
			w = Math.max(w, getTextX() + fm.stringWidth(labels[i]) + 6);
		setSize(w, Math.min(labels.length, MAX_ROWS) * getRowHeight());
	}
}
