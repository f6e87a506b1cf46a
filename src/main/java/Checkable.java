/*
 * A check box shown on a canvas inside an EmbeddedComponent: a box (or the image registered for
 * the state its model shows) and its text. A release of the primary button clicks its model, a
 * Binding, which toggles it when the box is a toggle; then the action listener is told. Images are
 * registered by key with the name of a resource, which the canvas's Session loads; a state without
 * an image shows the plain box, ticked while selected.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

public class Checkable extends Component implements CanvasAware, EventComponent {

	private static final long serialVersionUID = 1L;
	/** Draws the box in the focus colour. */
	public boolean highlighted;
	private final String text;
	private final Color borderColor, background, focusColor, textColor;
	private Color hoverBackground, hoverBorder;
	private boolean borderVisible = true, toggle, hovered;
	/** Resource names by image key. */
	private final Hashtable images = new Hashtable();
	private String shownImage;
	private Binding model;
	private ActionListener actionListener;
	private GraphCanvas canvas;

	/** stats is not needed: the images come through the Session of the canvas the box is shown on. */
	public Checkable(DebugStats stats, String text, Color border, Color background, Color focus, Color textColor) {
		this.text = text;
		this.borderColor = border;
		this.background = background;
		this.focusColor = focus;
		this.textColor = textColor;
	}

	/** Colours used while the pointer is over the box; null keeps the normal one. */
	public void setHoverColors(Color background, Color border) {
		this.hoverBackground = background;
		this.hoverBorder = border;
	}

	public void setBorderVisible(boolean visible) {
		this.borderVisible = visible;
	}

	/** Starts taking mouse events. */
	public void initialize() {
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public void setImage(String key, String resourceName) {
		images.put(key, resourceName);
		repaint();
	}

	/** Shows the image registered under the key (the model calls it on each change). */
	public void setShownImage(String key) {
		shownImage = key;
		repaint();
	}

	/** A toggle box changes its model's state when clicked; otherwise a click is only reported. */
	public void setToggle(boolean toggle) {
		this.toggle = toggle;
	}

	public void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	public void setCanvas(GraphCanvas canvas) {
		this.canvas = canvas;
		repaint();
	}

	public Binding getActionModel() {
		return model;
	}

	public void setActionModel(Binding model) {
		this.model = model;
	}

	/** Repaints the canvas the box is shown on. */
	@Override
	public void repaint() {
		if (canvas != null)
			canvas.repaint();
	}

	@Override
	public void processEvent(AWTEvent e) {
		super.processEvent(e);
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_ENTERED || e.getID() == MouseEvent.MOUSE_EXITED) {
			hovered = e.getID() == MouseEvent.MOUSE_ENTERED;
			repaint();
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED && e.getButton() == MouseEvent.BUTTON1) {
			// a press and release of the model's button: the toggle model changes state and fires
			if (toggle && model != null) {
				model.setArmed(true);
				model.setPressed(true);
				model.setPressed(false);
				model.setArmed(false);
			}
			if (actionListener != null)
				actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
		}
		super.processMouseEvent(e);
	}

	@Override
	public void paint(Graphics g) {
		int size = Math.max(4, Math.min(getHeight() - 2, 13)), y = (getHeight() - size) / 2;
		String resource = shownImage == null ? null : (String) images.get(shownImage);
		if (resource != null && canvas != null) {
			Icon icon = canvas.getHost().getIcon(resource);
			g.drawImage(icon.getImage(), 1, y, size, size, canvas);
		} else {
			g.setColor(highlighted ? focusColor : hovered && hoverBackground != null ? hoverBackground : background);
			g.fillRect(1, y, size, size);
			Color line = hovered && hoverBorder != null ? hoverBorder : borderColor;
			g.setColor(line);
			if (borderVisible)
				g.drawRect(1, y, size - 1, size - 1);
			if (model != null && model.isSelected()) {
				// the tick, in the border colour
				g.drawLine(3, y + size / 2, 1 + size * 2 / 5, y + size - 4);
				g.drawLine(1 + size * 2 / 5, y + size - 4, size - 2, y + 3);
				g.drawLine(3, y + size / 2 + 1, 1 + size * 2 / 5, y + size - 3);
				g.drawLine(1 + size * 2 / 5, y + size - 3, size - 2, y + 4);
			}
		}
		if (text != null && text.length() > 0) {
			g.setColor(textColor);
			g.drawString(text, size + 5, (getHeight() + g.getFontMetrics().getAscent()) / 2 - 1);
		}
	}
}
