/*
 * A text field with prefix completion and a clear glyph, built on an EmbeddedComponent wrapping a
 * KeyableComponent. Every key event reaches CompletionKeyListener, which filters candidates by
 * case insensitive prefix into a lazily made PopupMenu and opens it; a choice made there comes
 * back through actionPerformed and replaces the text. draw paints an error, focused or normal
 * background, a cross at the right edge, a grey completion hint after the typed text, and the
 * placeholder when the field is empty. Pressing on the cross clears the text.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

public class ListBox extends EmbeddedComponent implements ActionListener,
		ComponentListener {

	/**
	 * The full list the dropdown is filtered from; a null or empty list closes and empties the
	 * dropdown on each refresh.
	 */
	private String[] candidates;
	private Color backgroundColor, activeBackground;
	private Color errorColor;
	private Color borderColor;
	private Color buttonColor, placeholderColor;
	private int fontSize = 12;
	private PopupMenu dropdown;
	private String placeholder = null;
	private Color placeholderTextColor;
	/**
	 * Drawn as the error colour; cleared when the cross is pressed and on every refresh with
	 * candidates.
	 */
	private boolean invalid = false;

	public ListBox(int z, String name,
			GraphCanvas container) {
		super(z, container, name, 0, 0,
				new KeyableComponent("", container));
		getTextBox().setFont(FontFactory.getFont(false, false, fontSize));
		getTextBox().addKeyListener(new CompletionKeyListener());
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		setTextColor(Color.black);
		getTextBox().setBackground(Color.black);

		backgroundColor = Color.white;
		activeBackground = backgroundColor;
		errorColor = Color.red;
		borderColor = new Color(133, 150, 174);
		buttonColor = new Color(0, 0, 255);
		placeholderColor = new Color(174, 174, 174);
		placeholderTextColor = placeholderColor;
	}

	/**
	 * Makes sure the dropdown exists before returning it, so the result is never null.
	 */
	public PopupMenu getDropdown() {
		createDropdown();
		return dropdown;
	}

	public void setTextColor(Color c) {
		getTextBox().setForeground(c);
	}

	public void setFocusColor() {
		setActiveBackground(new Color(253, 255, 215));
	}

	public void setActiveBackground(Color c) {
		activeBackground = c;
	}

	/**
	 * The cross sits centred at (width - 9, height / 2), e.g. width 100 and height 20 put it from
	 * x 88 to 95 and y 7 to 13, with each diagonal drawn twice one pixel apart to thicken it. The
	 * hint shows only the untyped tail: typed "ap" and suggestion "apple" draw "ple" starting at
	 * the width of "ap".
	 */
	@Override
	protected void draw(PaintContext p) {
		Graphics2D g = p.getGraphics();
		if (invalid)
			g.setColor(errorColor);
		else if (getCanvas() != null && getCanvas().canFocus(this))
			g.setColor(activeBackground);
		else
			g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(borderColor);
		g.drawRect(0, 0, getWidth(), getHeight());
		g.setColor(buttonColor);
		int cx = getWidth() - 9, cy = getHeight() / 2;
		int x0 = cx + 3, x1 = cx - 3, y0 = cy + 3, y1 = cy - 3;
		g.drawLine(x0, y0, x1, y1);
		g.drawLine(x0, y1, x1, y0);
		g.drawLine(x0 + 1, y0, x1 + 1, y1);
		g.drawLine(x0 + 1, y1, x1 + 1, y0);
		g.translate(5, 0);
		FontMetrics fm = g.getFontMetrics();
		if (dropdown != null && dropdown.getSuggestion() != null) {
			g.setColor(placeholderColor);
			String s = getTextBox().getText();
			g.setFont(getTextBox().getFont());
			String tail = "";
			if (dropdown.getSuggestion() == null)
				tail = dropdown.getItems()[0];
			else
				tail = dropdown.getSuggestion();
			tail = StringUtil.truncate(tail, getWidth() - 25, g.getFont(), "");
			if (tail.length() > s.length()) {
				g.drawString(tail.substring(s.length()), fm
						.stringWidth(s), fm.getAscent() + 2);
			}
		}
		if (getTextBox().getText().length() > 0) {
			g.setColor(getTextBox().getForeground());
			super.draw(p);
		} else if (getPlaceholder() != null && (dropdown == null || dropdown.getSuggestion() == null)) {
			g.setColor(placeholderTextColor);
			g.drawString(getPlaceholder(), 0, fm.getAscent() + 2);
		}

	}

	public void setSelection(String text) {
		getTextBox().setText(text);
	}

	public void setEntries(String[] candidates) {
		this.candidates = candidates;
	}

	@Override
	public boolean hasValue() {
		return true;
	}

	/**
	 * The hit area matches the cross drawn in draw, including its extra pixel column. Any mouse
	 * event over it shows a hand cursor and a press also clears the text and the invalid flag;
	 * elsewhere the cursor returns to the text cursor.
	 */
	@Override
	public void dispatchMouse(MouseEvent e) {
		int cx = getWidth() - 9, cy = getHeight() / 2;
		int x0 = cx + 3, x1 = cx - 3, y0 = cy + 3, y1 = cy - 3;
		Point2D point = toLocalPoint(e.getX(), e.getY());
		int x = (int) point.getX(), y = (int) point.getY();
		if (x1 <= x && x <= x0 + 1 && y1 <= y && y <= y0) {
			if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				getTextBox().setText("");
				invalid = false;
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}

	/**
	 * Creates the dropdown only once, with the candidates current at that moment and the text
	 * box's font size.
	 */
	public void createDropdown() {
		if (dropdown == null) {
			dropdown = new PopupMenu(this, null, candidates, this);
			dropdown.setFontSize(getTextBox().getFont().getSize());
		}
	}

	/**
	 * Matching is case insensitive and keeps candidate order, e.g. "AP" against Apple, apricot and
	 * Banana keeps Apple and apricot. A text ending in the StringTable string loses its last
	 * character first. The dropdown opens even when nothing matches, with an empty list, and
	 * records the typed text.
	 */
	private final void refreshCandidates() {
		createDropdown();
		if (candidates != null && candidates.length != 0) {
			String text = getTextBox().getText().toLowerCase();
			if (text.endsWith(StringTable.get(19456)))
				text = text.substring(0, text.length() - 1);
			Vector items = new Vector();
			for (int i = 0; i < candidates.length; i++) {
				if (candidates[i].toLowerCase().startsWith(text)) {
					items.add(candidates[i]);
				}
			}
			invalid = false;
			String[] v = new String[items.size()];
			for (int i = 0; i < items.size(); i++) {
				v[i] = items.get(i).toString();
			}
			dropdown.setItems(null, v);
			dropdown.typedText = getTextBox().getText();
			dropdown.open();
		} else {
			dropdown.close();
			dropdown.setItems(null, null);
		}
	}

	public void onFocusLost() {
	}

	public void actionPerformed(ActionEvent e) {
		String choice = e.getActionCommand();
		if (choice == null)
			return;
		getTextBox().setText(choice);
	}

	public void setNoneOption(String placeholder) {
		this.placeholder = placeholder;
	}

	@Override
	public boolean isContainer() {
		createDropdown();
		return getDropdown().showing;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	/**
	 * Derives the new font from the current one, so family and style are kept.
	 */
	public void setFontSize(int size) {
		getTextBox().setFont(getTextBox().getFont().deriveFont((float) size));
		if (dropdown != null)
			dropdown.setFontSize(size);
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Leaves 20 pixels at the right for the cross.
		getTextBox().setSize(getWidth() - 20, getHeight());
	}

	private final KeyableComponent getTextBox() {
		return (KeyableComponent) super.getComponent();
	}

	/**
	 * Every key press, release and type refilters the candidates, except Tab or Enter released
	 * while the dropdown is showing, so those keys do not rebuild the list while it is open.
	 */
	private class CompletionKeyListener implements KeyListener {
		public void keyPressed(KeyEvent e) {
			keyTyped(e);
		}

		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_TAB
					|| e.getKeyCode() == KeyEvent.VK_ENTER) {
				if (dropdown != null && dropdown.showing)
					return;
				else
					keyTyped(e);
			} else
				keyTyped(e);
		}

		public void keyTyped(KeyEvent e) {
			refreshCandidates();
		}
	}
}
