/*
 * Shows an AWT or Swing component as a GraphElement on a GraphCanvas and passes the canvas's input
 * on to it. draw paints the component into the element's transformed Graphics2D. The constructor
 * registers the element as a key listener on the host, and keys are passed on only while the host
 * lets this element take focus; reset removes that listener. Mouse events arrive through
 * dispatchMouse and are translated into component coordinates. onStart and onStop map focus
 * changes onto whichever interface the component implements. In debug-overlay mode, clicks are
 * kept in clickMarkers and drawn as small circles over the component.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class EmbeddedComponent extends GraphElement implements KeyListener, ComponentProvider,
		MouseWheelListener, FocusableComponent {

	/**
	 * Stays null until setComponent is called; getCursor, componentResized and getSize fall back
	 * to other values while it is null.
	 */
	private Component component;
	private final GraphCanvas host;
	/**
	 * fixedSize means the component is painted at its own unscaled size. The constructor sets it
	 * to true after setComponent runs. bordered adds a filled, outlined box behind the component.
	 */
	private boolean fixedSize, bordered = false;

	/**
	 * These colours are used only when bordered is set.
	 */
	private Color backgroundColor = null, focusColor = null, borderColor = null;

	/**
	 * Maps canvas click points to marker colours and keeps insertion order, which lets
	 * dispatchMouse evict the oldest entry first. dispatchMouse writes to it and draw reads or
	 * clears it.
	 */
	private final Map clickMarkers = Collections.synchronizedMap(new LinkedHashMap());

	/**
	 * Registers itself as a bounds listener so that componentResized keeps the component's bounds
	 * in step with the element. The key listener added to the host here is removed again in reset.
	 */
	public EmbeddedComponent(int zIndex, GraphCanvas host, String name, Component component) {
		super(zIndex, name);
		
		addBoundsListener(this);

		this.host = host;
		if (component != null)
			setComponent(component);

		fixedSize = true;
		host.addKeyListener(this);
		setListener(this);
	}

	/**
	 * setSize runs after delegation, so the explicit size replaces the preferred size that
	 * setComponent copied from the component.
	 */
	public EmbeddedComponent(int zIndex, GraphCanvas host, String name, int width, int height,
			Component component) {
		this(zIndex, host, name, component);
		setSize(width, height);
	}

	/**
	 * Takes the component's current width and height as the preferred size, so a component that
	 * has not been laid out yet gives 0×0. The argument must not be null.
	 */
	public void setComponent(Component component) {
		this.component = component;
		super.preferredWidth = component.getWidth();
		super.preferredHeight = component.getHeight();
	}

	@Override
	public void reset() {
		// Removed before the base reset so the host stops forwarding keys to a reset element.
		host.removeKeyListener(this);
		super.reset();
	}

	public void setBordered(boolean b) {
		this.bordered = b;
	}

	public void setColors(Color background, Color onfocus, Color border) {
		this.backgroundColor = background;
		// A null focus colour makes the focused fill the same as the background.
		this.focusColor = onfocus != null ? onfocus : background;
		this.borderColor = border;
	}

	public void setFixedSize(boolean b) {
		this.fixedSize = b;
	}

	@Override
	protected void draw(PaintContext context) {
		// The debug frame (an orange box with both diagonals) is drawn before the component, and
		// the clip is cleared so the frame shows in full.
		if (getCanvas().isDebugOverlay()) {
			Graphics2D g = context.getGraphics();
			g.setColor(Color.ORANGE);
			g.setStroke(new BasicStroke(2));
			g.drawRect(0, 0, getWidth(), getHeight());
			g.drawLine(0, 0, getWidth(), getHeight());
			g.drawLine(0, getHeight(), getWidth(), 0);
			g.setClip(null);
		}

		Graphics2D g = context.getGraphics();
		// Saved so the finally block can restore the caller's clip.
		final Shape oldClip = g.getClip();
		final AffineTransform at = context.getTransform();

		int width = getWidth();
		int height = getHeight();
		double xscale = at.getScaleX(), yscale = at.getScaleY();

		// The screen offset is the transform's translation plus the host's position in its parent.
		// For example, translation (30, 40) with the host at (100, 0) gives (130, 40).
		if (component instanceof OffsetReceiver) {

			int x = (int) at.getTranslateX();
			int y = (int) at.getTranslateY();
			if (host != null) {
				x += host.getX();
				y += host.getY();
			}

			((OffsetReceiver) component).setScreenOffset(x, y);
		}

		// The component is sized to the element size times the scale. For example, a 100×50
		// element at scale 2 becomes 200×100, and width and height then hold these scaled values
		// for the border and clip. Bounds are changed through FontFactory.runLater, and only when
		// they differ. The graphics are then scaled by the inverse, so the enlarged component
		// paints one pixel per device pixel.
		if (!fixedSize) {
			final int newWidth = width = (int) (getWidth() * xscale);
			final int newHeight = height = (int) (getHeight() * yscale);

			final Rectangle r = component.getBounds();
			final int myX = (int) at.getTranslateX();
			final int myY = (int) at.getTranslateY();

			if (r.width != newWidth || r.height != newHeight || r.x != myX
					|| r.y != myY)
				FontFactory.runLater(new Runnable() {
					public void run() {
						if (r.width == newWidth && r.height == newHeight) {
							component.setLocation(myX, myY);
						} else {
							component.setBounds(myX, myY, newWidth, newHeight);
						}
					}
				});
                                
			g.scale(1 / xscale, 1 / yscale);
		}

		try {
			// Uses the focus colour when the canvas can focus this element. After fill and
			// outline, content shifts 2 pixels right, off the border line.
			if (bordered) {
				if (getCanvas() != null && getCanvas().canFocus(this))
					g.setColor(focusColor);
				else
					g.setColor(backgroundColor);
				g.fillRect(0, 0, width, height);
				g.setColor(borderColor);
				g.drawRect(0, 0, width, height);
				g.translate(2, 0);
			}

			// Limits painting to the element's rectangle, intersected with any clip already in
			// place, so the component cannot draw past the element.
			Rectangle uclip = new Rectangle(0, 0, width, height);
			Rectangle clipB = (g.getClip() == null ? null : g.getClip()
					.getBounds());
			if (clipB != null)
				uclip = uclip.intersection(clipB);

			g.setClip(uclip);
			g.setStroke(new BasicStroke(1));

			component.paint(g);

		} finally {
			// Undoes the translate, the scale and then the clip, even if paint throws, so later
			// elements draw with the caller's state.
			if (bordered)
				g.translate(-2, 0);
			if (!fixedSize)
				g.scale(xscale, yscale);
			g.setClip(oldClip);
		}

		if (shouldRender(context))
			context.setCursor(component.getCursor());

		// Markers are stored in canvas coordinates, so toLocalPoint maps each one to a 4-pixel
		// circle centred on the click. When the overlay is off, stale markers are cleared.
		if (getCanvas().isDebugOverlay()) {
			g.setColor(Color.ORANGE);
			g.setStroke(new BasicStroke(2));
			g.drawRect(0, 0, getWidth(), getHeight());
			g.drawLine(0, 0, getWidth(), getHeight());
			g.drawLine(0, getHeight(), getWidth(), 0);
			g.setClip(null);
			for (Iterator it = clickMarkers.keySet().iterator(); it.hasNext();) {
				Point p = (Point) it.next();
				Color color = (Color) clickMarkers.get(p);
				if (color == null)
					continue;
				g.setColor(color);

				Point2D local = toLocalPoint(p.x, p.y);
				g.drawOval((int) local.getX() - 2, (int) local.getY() - 2, 4, 4);
			}

		} else if (!clickMarkers.isEmpty())
			clickMarkers.clear();

	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		MouseWheelListener[] ml = component.getMouseWheelListeners();
		// sent stays true only when the listener array is empty.
		boolean sent = true;
		for (int i = 0; i < ml.length; i++) {
			sent = false;
			ml[i].mouseWheelMoved(e);
		}
		// the component handles the event itself only when it has no wheel listeners
		if (!sent)
			return;

		if (component instanceof EventComponent)
			((EventComponent) component).processEvent(e);
	}

	/**
	 * Ignored unless the host lets this element take focus. The source is rewritten to the
	 * component; an EventComponent gets the event through processEvent, and any other component
	 * gets it through each of its KeyListeners.
	 */
	public void keyPressed(KeyEvent e) {
		if (!host.canFocus(this))
			return;
		e.setSource(component);

		if (component instanceof EventComponent)
			((EventComponent) component).processEvent(e);

		else {
			KeyListener[] ml = component.getKeyListeners();
			for (int i = 0; i < ml.length; i++)
				ml[i].keyPressed(e);
		}
	}

	/**
	 * Same routing as keyPressed.
	 */
	public void keyReleased(KeyEvent e) {
		if (!host.canFocus(this))
			return;
		e.setSource(component);

		if (component instanceof EventComponent)
			((EventComponent) component).processEvent(e);

		else {
			KeyListener[] ml = component.getKeyListeners();
			for (int i = 0; i < ml.length; i++)
				ml[i].keyReleased(e);
		}

	}

	/**
	 * Same routing as keyPressed.
	 */
	public void keyTyped(KeyEvent e) {
		if (!host.canFocus(this))
			return;
		e.setSource(component);

		if (component instanceof EventComponent)
			((EventComponent) component).processEvent(e);

		else {
			KeyListener[] ml = component.getKeyListeners();
			for (int i = 0; i < ml.length; i++)
				ml[i].keyTyped(e);
		}

	}

	@Override
	public void collectNodes(Set s) {
		if (component instanceof ComponentProvider)
			((ComponentProvider) component).collectNodes(s);
	}

	@Override
	public boolean isInteractive() {
		return getKeyableComponent() != null || getSelectableComponent() != null
				|| getScrollPane() != null;
	}

	private final KeyableComponent getKeyableComponent() {
		return (component instanceof KeyableComponent ? (KeyableComponent) component
				: null);
	}

	private final EditorField getSelectableComponent() {
		return component instanceof EditorField ? (EditorField) component
				: null;

	}

	private final ScrollableTextPane getScrollPane() {
		return component instanceof ScrollableTextPane ? (ScrollableTextPane) component
				: null;

	}

	@Override
	public void onStop() {
		KeyableComponent kc = getKeyableComponent();
		if (kc != null) {
			kc.detach();
			return;
		}

		EditorField selectable = getSelectableComponent();
		if (selectable != null) {
			selectable.focusLost();
			return;
		}

		ScrollableTextPane scrollPane = getScrollPane();
		if (scrollPane != null) {
			scrollPane.disableMirror();
			return;
		}

		if (component instanceof EventComponent)
			((EventComponent) component).processEvent(new FocusEvent(component,
					FocusEvent.FOCUS_LOST));
	}

	@Override
	public void onStart() {
		KeyableComponent kc = getKeyableComponent();
		if (kc != null) {
			kc.attach();
			return;
		}

		EditorField selectable = getSelectableComponent();
		if (selectable != null) {
			selectable.focusGained();
			return;
		}

		ScrollableTextPane scrollPane = getScrollPane();
		if (scrollPane != null) {
			scrollPane.enableMirror();
			return;
		}
		if (component instanceof EventComponent)
			((EventComponent) component).processEvent(new FocusEvent(component,
					FocusEvent.FOCUS_GAINED));
	}

	@Override
	public void dispatchMouse(MouseEvent e) {
		MouseEvent translated = translateMouseEvent(component, e);
		// A null result from translateMouseEvent means the event is dropped without recording a
		// marker.
		if (translated == null)
			return;

		if (host != null && host.isDebugOverlay()) {
			// Records the untranslated canvas point. Past 50 entries, the oldest inserted key is
			// removed first.
			clickMarkers.put(e.getPoint(), Color.RED);
			while (clickMarkers.size() > 50)
				clickMarkers.remove(clickMarkers.keySet().iterator().next());
		}
		component.dispatchEvent(translated);
	}

	@Override
	public boolean hasValue() {
		return true;
	}

	@Override
	public Component getComponent() {
		return component;
	}

	public Frame getFrame() {
		// Returns null when there is no host.
		return host == null ? null : FontFactory.findFrame(host);
	}

	@Override
	public Cursor getCursor() {
		return component != null ? component.getCursor() : super.getCursor();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		if (component != null) {
			component.setBounds(0, 0, getWidth(), getHeight());
			component.doLayout();
		}
	}

	@Override
	public Dimension getSize() {
		Dimension s = super.getSize();
		return (s != null ? s : (component == null ? null : component
				.getPreferredSize()));

	}

	@Override
	public void setCanvas(GraphCanvas canvas) {

		super.setCanvas(canvas);

		// A null canvas leaves the component's display component unchanged.
		if (canvas != null) {
			final Component displayComp = canvas.getDisplayComponent();

			if (component instanceof ComponentAware)
				((ComponentAware) component).setDisplayComponent(displayComp);

		}

	}
}
