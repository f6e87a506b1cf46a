/*
 * Shows items[selectedIndex] with an icon in a combo box style and opens a PopupMenu on mouse
 * release or on a navigation key while the element has focus. The popup reports a choice back
 * through actionPerformed, which updates the selection, refits the font, repaints and notifies the
 * registered ActionListeners. The font and line height are computed lazily in draw and recomputed
 * on each selection change. setCanvas moves the key listener registration so keys arrive from the
 * current canvas only.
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
import java.util.Set;

import javax.swing.event.EventListenerList;

public class Button extends GraphElement implements ActionListener, KeyListener {

	/**
	 * Supplies the icon looked up by key in draw.
	 */
	private final Session imageLoader;
	private EventListenerList listeners;
	private int selectedIndex;
	private String[] items;
	private int borderWidth;
	private Color borderColor;
	private Color backgroundColor, hoverBackgroundColor;
	private Color foregroundColor;
	private Color[] gradientColors;
	private Color secondaryColor;
	private Color highlightColor;
	private Color borderHighlight;
	private int fontSize = 12, fontStyle = Font.PLAIN;
	/**
	 * Negative means not yet measured; draw calls updateFont while it is negative or the font is
	 * null.
	 */
	private int lineHeight = -1;
	private Font font;
	private PopupMenu popup = null;
	private final String[] popupItems;
	/**
	 * Only stored by setPopupRequested and reported by isPopupRequested.
	 */
	private boolean popupRequested;
	private boolean autoCenter;

	public Button(String label, int z, int selectedIndex,
			String[] items, String[] popupItems, Session imageLoader) {
		super(z, label);
		this.listeners = new EventListenerList();
		this.popupItems = popupItems;
		this.imageLoader = imageLoader;
		this.items = items;
		this.selectedIndex = selectedIndex;
		this.borderWidth = 1;
		this.borderColor = new Color(126, 143, 171);
		this.backgroundColor = Color.white;
		this.foregroundColor = Color.black;
		this.secondaryColor = new Color(112, 112, 112);
		this.borderHighlight = Color.black;
		this.highlightColor = Color.white;
		this.gradientColors = new Color[] { new Color(242, 242, 242),
				new Color(235, 235, 235), new Color(219, 219, 219),
				new Color(207, 207, 207) };
	}

	@Override
	public boolean hasValue() {
		return true;
	}

	@Override
	public void dispatchMouse(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			showPopup(false);
		}
	}

	/**
	 * The popup is made once; the opened-by-key flag and font size given here apply only at
	 * creation. Each call toggles it, and before opening the popup gets the current selectedIndex
	 * so it highlights the shown item.
	 */
	private final void showPopup(boolean byKey) {
		if (popup == null) {
			popup = new PopupMenu(this, popupItems, items, this);
			popup.setOpenedByKey(byKey);
			popup.setFontSize(fontSize);
		}
		if (popup.showing)
			popup.close();
		else {
			popup.selectedIndex = selectedIndex;
			popup.open();
		}
	}

	@Override
	protected void draw(PaintContext p) {
		Graphics2D g = p.getGraphics();
		if (hoverBackgroundColor != null && getCanvas() != null
				&& getCanvas().canFocus(this))
			g.setColor(hoverBackgroundColor);
		else
			g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(borderColor);
		for (int i = 0; i < borderWidth; i++)
			g.drawRect(i, i, getWidth() - i, getHeight() - i);
		// Get selected option
		String selectedText = selectedIndex > -1
				&& selectedIndex < items.length ? items[selectedIndex] : "";
		String iconKey = popupItems != null && selectedIndex > -1
				&& selectedIndex < popupItems.length ? StringTable.get(-15575)
				+ popupItems[selectedIndex] : StringTable.get(16);
		Icon icon = imageLoader.getIcon(iconKey);
		if (lineHeight < 0 || font == null)
			updateFont(selectedText);
		int h = getHeight();
		ComboPainter.paint(g, getWidth(), h, icon, getCanvas(), foregroundColor,
				font, lineHeight, autoCenter ? "" : selectedText, secondaryColor, highlightColor,
				borderWidth, gradientColors, borderHighlight);
		if (autoCenter) {
			FontMetrics fm = g.getFontMetrics(font);
			g.setFont(font);
			g.setColor(foregroundColor);
			g.drawString(selectedText, (getWidth() - h - fm.stringWidth(selectedText)) / 2, (h - lineHeight) / 2 + fm.getAscent());
		}
	}

	/**
	 * The font is fitted to the element width for the given text, and lineHeight ends as the
	 * metrics' full height, the last of the three assignments.
	 */
	private final void updateFont(String s) {
		font = AnimatedLabel.fitFont(s, fontSize, fontStyle, getWidth(), null);
		FontMetrics fm = StringUtil.getFontMetrics(font);
		lineHeight = fm.getAscent();
		lineHeight = getHeight();
		lineHeight = fm.getHeight();
	}

	/**
	 * A null command is ignored. The first item equal to the command becomes selected, and
	 * listeners are notified even when none matched. EventListenerList stores class and listener
	 * in pairs, so the loop steps by two from the end and calls the last added listener first,
	 * with a null command.
	 */
	public void actionPerformed(ActionEvent e) {
		String choice = e.getActionCommand();
		if (choice == null)
			return;
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(choice)) {
				selectedIndex = i;
				updateFont(items[selectedIndex]);
				repaintCanvas();
				break;
			}
		}
		Object[] listeners = this.listeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1])
						.actionPerformed(new ActionEvent(this,
								ActionEvent.ACTION_PERFORMED, null));
			}
		}
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(ActionListener.class, listener);
	}

	/**
	 * Rejects an index outside items with IllegalArgumentException; unlike actionPerformed it
	 * notifies no listeners.
	 */
	public void setSelectedIndex(int selectedIndex) {
		if (selectedIndex < 0 || selectedIndex >= items.length)
			throw new IllegalArgumentException(StringTable.get(68437));
		this.selectedIndex = selectedIndex;
		updateFont(this.items[this.selectedIndex]);
		repaintCanvas();
	}

	/**
	 * Always resets the selection to 0, so an empty array makes setSelectedIndex throw.
	 */
	public void setItems(String[] items) {
		this.items = items;
		if (popup != null)
			popup.setItems(popupItems, items);
		setSelectedIndex(0);
	}

	public void setFontSize(int size) {
		fontSize = size;
		if (popup != null)
			popup.setFontSize(size);
	}

	@Override
	public void collectNodes(Set docs) {
		// None
	}

	public int getIndex() {
		return selectedIndex;
	}

	public String getText() {
		// Returns null rather than throwing when the index is out of range.
		if (selectedIndex >= 0 && selectedIndex < items.length && items.length > 0)
			return items[selectedIndex];
		return null;
	}

	public String[] getItems() {
		return items;
	}

	public void setPopupRequested(boolean requested) {
		popupRequested = requested;
	}

	public boolean isPopupRequested() {
		return popupRequested;
	}

	public void keyPressed(KeyEvent e) {
		handleKey(e);
	}

	public void keyReleased(KeyEvent e) {
		handleKey(e);
	}

	public void keyTyped(KeyEvent e) {
		handleKey(e);
	}

	/**
	 * All three key callbacks land here. Only navigation keys and Enter act, only while the canvas
	 * lets this element take focus, and they only open the popup, never close it. Key typed events
	 * carry VK_UNDEFINED, so they never match.
	 */
	public void handleKey(KeyEvent e) {
		if (getCanvas() != null && getCanvas().canFocus(this)) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER
					|| e.getKeyCode() == KeyEvent.VK_UP
					|| e.getKeyCode() == KeyEvent.VK_DOWN
					|| e.getKeyCode() == KeyEvent.VK_LEFT
					|| e.getKeyCode() == KeyEvent.VK_RIGHT
					|| e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
					|| e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
				if (popup == null || popup.showing == false)
					showPopup(true);
			}
		}
	}

	@Override
	public boolean isInteractive() {
		// A null list or a single item makes the control non interactive.
		return items != null && items.length > 1;
	}

	@Override
	public boolean isContainer() {
		return popup != null && popup.showing;
	}

	@Override
	public void setCanvas(GraphCanvas canvas) {
		// Unregistering from the old canvas first keeps the element from receiving the same keys
		// from two canvases.
		if (getCanvas() != null)
			getCanvas().removeKeyListener(this);
		super.setCanvas(canvas);
		if (canvas != null)
			canvas.addKeyListener(this);
	}

	public void setHoverBackground(Color hoverBackground) {
		this.hoverBackgroundColor = hoverBackground;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/** Whether the selected text is centred in the space left of the drop-down button. */
	public void setAutoCenter(boolean autoCenter) {
		this.autoCenter = autoCenter;
	}
}
