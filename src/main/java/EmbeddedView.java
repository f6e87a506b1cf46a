/*
 * Hosts a ControlComponent text control inside the graph, so that it is painted with the element
 * and receives its mouse, wheel and key input. Constructors either build and own a component or
 * adopt a given one, and register this view for its own bounds changes and for the model's
 * property changes. Before each render syncSize reconciles the element and component sizes. draw
 * then places the component at device scale, paints its view under a clip and reports dirty state.
 * onStart and onStop add and remove the component as a canvas key listener.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Set;

import javax.swing.event.ChangeEvent;

public class EmbeddedView extends GraphElement implements MouseListener, MouseMotionListener, MouseWheelListener, PropertyChangeListener, ComponentProvider, Focusable {
    /**
     * draw reads this once into a local and works only with that reference for the whole frame.
     */
    private volatile ControlComponent component;
    private WheelScroller wheelScroller;
    /**
     * When set, draw paints at the current transform without moving or rescaling the component,
     * and syncSize instead pushes the element size to the component.
     */
    private boolean ignoreTransform;
    /**
     * Set on a translated press and cleared on every release; mouseDragged passes it on so that
     * drags are translated as pressed.
     */
    private boolean dragging;
    /**
     * Extra pixels by which the paint clip reaches past each edge, horizontally and vertically.
     */
    private int clipMarginX;
    private int clipMarginY;
    /**
     * Added to the component's view; draw takes the cursor to show from this label.
     */
    private Label cursorLabel;
    private boolean mouseEnabled;
    private boolean cursorEnabled;
    private boolean autoHeight;
    private PropertyChangeSupport changeSupport;
    /**
     * When set, draw leaves the context's cursor alone.
     */
    private boolean cursorOverride;
    /**
     * True only for a component built by the owning constructor; reset disposes the component only
     * in that case.
     */
    private boolean ownsComponent;
    private boolean growEnabled;
    private boolean scrollOnGrow;
    /**
     * Upper bound in pixels for growth; a view already at or above it does not grow.
     */
    private int maxGrowHeight;
    private boolean autoWidth;
    /**
     * Takes effect only together with ignoreTransform.
     */
    private boolean syncComponentSize;
    private boolean clipEnabled;

    public EmbeddedView(int id, Session session, String name, int width, int height) {
        // Defaults to wrapping text. The chain below adds capacities 200 and 2000, a visible
        // border and an editable control.
        this(id, session, name, width, height, true);
    }

    public EmbeddedView(int id, Session session, String name, int width, int height, boolean wrapText) {
        this(id, session, name, width, height, wrapText, 200, 2000, true);
    }

    public EmbeddedView(int id, Session session, String name, int width, int height, boolean wrapText, int initialCapacity, int maxCapacity, boolean borderVisible) {
        this(id, session, name, width, height, wrapText, initialCapacity, maxCapacity, borderVisible, true);
    }

    public EmbeddedView(int id, Session session, String name, int width, int height, boolean wrapText, int initialCapacity, int maxCapacity, boolean borderVisible, boolean editable) {
        // The component is created here and owned by this view, which is why ownsComponent is set
        // after the delegated constructor has cleared it.
        this(id, session, name, width, height, new ControlComponent(session, initialCapacity, maxCapacity, true, true, editable, null, null, null, wrapText, true));
        this.component.fontSize = 12;
        this.component.font = FontFactory.getFont(false, false, 3);
        this.component.setBorderVisible(borderVisible);
        this.ownsComponent = true;
        if (name != null) {
            this.getControl().setName(name);
        }

    }

    public EmbeddedView(int id, Session session, String name, int width, int height, ControlComponent component) {
        this(id, session, name, width, height, component, true);
    }

    public EmbeddedView(int id, Session session, String name, ControlComponent component) {
        // Takes the component's current size and leaves the component unresized.
        this(id, session, name, component.getWidth(), component.getHeight(), component, false);
    }

    private EmbeddedView(int id, Session session, String name, int width, int height, ControlComponent component, boolean resize) {
        super(id, name);
        this.clipMarginX = 0;
        this.clipMarginY = 0;
        this.mouseEnabled = true;
        this.cursorEnabled = true;
        this.autoHeight = false;
        // Events fired here have this view as source, including re-fired model events and height
        // changes from syncSize.
        this.changeSupport = new PropertyChangeSupport(this);
        this.cursorOverride = false;
        this.syncComponentSize = true;
        this.clipEnabled = true;
        // Resizes of this element arrive at componentResized, which resizes the component to
        // match.
        this.addBoundsListener(this);
        super.preferredWidth = width;
        super.preferredHeight = height;
        this.component = component;
        this.ownsComponent = false;
        this.cursorLabel = new Label();
        // The component is initialised before its view receives the cursor label and any sizes.
        this.component.initialize(true, false);
        this.component.view.add(this.cursorLabel);
        // Resize mode sets the buffer, the component and its view to the requested size, in that
        // order; the adopting constructor skips it and keeps the component's own size.
        if (resize) {
            this.component.setBufferSize(width, height);
            this.component.setSize(width, height);
            this.component.view.setSize(width, height);
        }

        this.wheelScroller = new WheelScroller(this.component);
        // Model changes reach propertyChange; reset removes this listener again.
        this.component.model.addPropertyChangeListener(this);
        if (name != null) {
            this.getControl().setName(name);
        }

    }

    /**
     * Configures the growth step in syncSize: grow toward the content height up to maxGrowHeight,
     * optionally scrolling to the bottom after growing.
     */
    public void setGrowth(boolean growEnabled, int maxGrowHeight, boolean scrollOnGrow) {
        this.growEnabled = growEnabled;
        this.maxGrowHeight = maxGrowHeight;
        this.scrollOnGrow = scrollOnGrow;
    }

    public void setTabIndex(int tabIndex) {
        this.component.setTabIndex(tabIndex);
    }

    @Override
    protected void draw(final PaintContext context) {
        final ControlComponent target = this.component;
        if (target != null && target.view != null) {
            final ContentView view = target.view;
            Graphics2D graphics = context.getGraphics();
            Shape oldClip = graphics.getClip();
            int width = this.getWidth();
            int height = this.getHeight();
            AffineTransform transform = context.getTransform();
            final double scaleX = transform.getScaleX();
            final double scaleY = transform.getScaleY();
            // The screen position is the transform's translation plus the canvas origin; the
            // component receives it even when the transform is ignored.
            int screenX = (int) transform.getTranslateX();
            int screenY = (int) transform.getTranslateY();
            if (super.canvas != null) {
                screenX += super.canvas.getX();
                screenY += super.canvas.getY();
            }

            target.setPosition(screenX, screenY);
            if (!this.ignoreTransform) {
                // the component is laid out at device scale; it is moved on the event thread when out of place
                final int x = (int) transform.getTranslateX();
                final int y = (int) transform.getTranslateY();
                // width and height are replaced by device-scale sizes here, so the clip below is
                // in device pixels too; for example, 100 by 40 at scale 1.5 becomes 150 by 60.
                final int scaledWidth = width = (int) (this.getWidth() * scaleX);
                final int scaledHeight = height = (int) (this.getHeight() * scaleY);
                final Rectangle bounds = target.getBounds();
                if (bounds.width != scaledWidth || bounds.height != scaledHeight || bounds.x != x || bounds.y != y) {
                    // The runnable compares against the bounds snapshot taken here. A
                    // position-only change just moves the component; any size change sets the full
                    // bounds, resizes the view and flushes.
                    FontFactory.runLater(new Runnable() {
                        public void run() {
                            if (bounds.width == scaledWidth && bounds.height == scaledHeight) {
                                if (bounds.x != x || bounds.y != y) {
                                    target.setLocation(x, y);
                                }
                            } else {
                                target.setBounds(x, y, scaledWidth, scaledHeight);
                                view.setSize(scaledWidth, scaledHeight);
                                target.flush();
                            }

                        }
                    });
                }

                // Undoing the scale lets the view paint its device-size pixels one to one; the
                // finally block reapplies the scale.
                graphics.scale(1.0D / scaleX, 1.0D / scaleY);
            }

            try {
                // The margins widen the clip on every side: width 100 with margin 5 gives x -5 and
                // width 110. The result is then narrowed to any existing clip.
                Rectangle clip = new Rectangle(0 - this.clipMarginX, 0 - this.clipMarginY, width + 2 * this.clipMarginX, height + 2 * this.clipMarginY);
                if (graphics.getClipBounds() != null) {
                    clip = clip.intersection(graphics.getClipBounds());
                }

                // With clipping off, the view paints under the caller's clip, which is restored
                // afterwards in both cases.
                if (this.clipEnabled) {
                    graphics.setClip(clip);
                }
                view.paint(graphics);
            } finally {
                if (!this.ignoreTransform) {
                    graphics.scale(scaleX, scaleY);
                }

                graphics.setClip(oldClip);
                // Dirty state is cleared and reported only when a change listener exists;
                // otherwise it stays set for a later frame.
                if (target.isDirty() && super.changeListener != null) {
                    target.setDirty(false);
                    super.changeListener.stateChanged(new ChangeEvent(this));
                    view.repaint();
                }

            }

            // The label's cursor is applied only when it is not overridden, the element renders,
            // cursor display is on and the context's alpha is at least 0.01.
            if (!this.cursorOverride && this.shouldRender(context) && this.cursorEnabled && context.getAlpha() >= 0.01D) {
                context.setCursor(this.cursorLabel.getCursor());
            }

        }
    }

    public void setCursorEnabled(boolean cursorEnabled) {
        this.cursorEnabled = cursorEnabled;
    }

    @Override
    public void componentResized(ComponentEvent event) {
        // Uses the element's unscaled size and turns on auto-fit for the view, matching the
        // ignore-transform step in syncSize.
        int width = this.getWidth();
        int height = this.getHeight();
        this.component.setBufferSize(width, height);
        this.component.setSize(width, height);
        this.component.view.setSize(width, height);
        this.component.view.setAutoFit(true);
    }

    @Override
    public void componentHidden(ComponentEvent event) {
        this.component.view.refresh();
    }

    public void setIgnoreTransform(boolean ignoreTransform) {
        this.ignoreTransform = ignoreTransform;
    }

    public void setText(String text) {
        this.component.setText(text, true, true);
    }

    public void appendText(String text) {
        this.component.appendText(text, false);
    }

    /**
     * Returns null when there is no component. Otherwise it passes the raw event to the base
     * dispatch and converts it into the view's coordinates. Because the base method is called, the
     * dispatchMouse override in this class is not reached from here.
     */
    private final MouseEvent translateMouseEvent(MouseEvent event) {
        if (this.component == null) {
            return null;
        } else {
            super.dispatchMouse(event);
            return super.translateMouseEvent(this.component.view, event);
        }
    }

    /**
     * Same translation as above, also carrying whether a press is in progress.
     */
    private final MouseEvent translateDragEvent(MouseEvent event, boolean pressed) {
        super.dispatchMouse(event);
        return super.translateMouseEvent(this.component.view, event, pressed);
    }

    private final MouseWheelEvent translateWheelEvent(MouseWheelEvent event) {
        super.dispatchMouse(event);
        return super.translateWheelEvent(this.component.view, event);
    }

    /**
     * Every mouse handler first passes the raw event to the base dispatch, even while mouse input
     * is disabled, and only then forwards a translated copy to the component.
     */
    public void mouseClicked(MouseEvent event) {
        super.dispatchMouse(event);
        if (!this.mouseEnabled) {
            return;
        }

        MouseEvent translated = this.translateMouseEvent(event);
        if (translated != null) {
            this.component.mouseClicked(translated);
        }

    }

    public void mouseEntered(MouseEvent event) {
        super.dispatchMouse(event);
        if (!this.mouseEnabled) {
            return;
        }

        MouseEvent translated = this.translateMouseEvent(event);
        if (translated != null) {
            this.component.mouseEntered(translated);
        }

    }

    public void mouseExited(MouseEvent event) {
        super.dispatchMouse(event);
        if (!this.mouseEnabled) {
            return;
        }

        MouseEvent translated = this.translateMouseEvent(event);
        if (translated != null) {
            this.component.mouseExited(translated);
        }

    }

    public void mousePressed(MouseEvent event) {
        super.dispatchMouse(event);
        if (!this.mouseEnabled) {
            return;
        }

        MouseEvent translated = this.translateMouseEvent(event);
        if (translated != null) {
            this.dragging = true;
            this.component.mousePressed(translated);
        }

    }

    public void mouseReleased(MouseEvent event) {
        super.dispatchMouse(event);
        if (!this.mouseEnabled) {
            return;
        }

        // Cleared before translation, so a release always ends the drag even when no translated
        // event results.
        this.dragging = false;
        MouseEvent translated = this.translateMouseEvent(event);
        if (translated != null) {
            this.component.mouseReleased(translated);
        }

    }

    public void mouseDragged(MouseEvent event) {
        super.dispatchMouse(event);
        if (!this.mouseEnabled) {
            return;
        }

        // Drags after a press through this view are translated as pressed, which keeps selection
        // drags going.
        MouseEvent translated = this.translateDragEvent(event, this.dragging);
        if (translated != null) {
            this.component.mouseDragged(translated);
        }

    }

    public void mouseMoved(MouseEvent event) {
        super.dispatchMouse(event);
        if (!this.mouseEnabled) {
            return;
        }

        MouseEvent translated = this.translateMouseEvent(event);
        if (translated != null) {
            this.component.mouseMoved(translated);
        }

    }

    @Override
    public void reset() {
        // Detaches from canvas mouse input and from the model, disposes the component only if this
        // view created it, and drops the wheel scroller before the base reset.
        if (super.canvas != null) {
            super.canvas.removeMouseListener(this);
            super.canvas.removeMouseMotionListener(this);
        }

        this.component.model.removePropertyChangeListener(this);
        if (this.ownsComponent) {
            this.component.dispose();
        }
        this.wheelScroller = null;
        super.reset();
    }

    public void mouseWheelMoved(MouseWheelEvent event) {
        super.dispatchMouse(event);
        if (!this.mouseEnabled) {
            return;
        }

        MouseWheelEvent translated = this.translateWheelEvent(event);
        if (translated != null) {
            // Wheel input scrolls through the WheelScroller rather than going to the component's
            // own handlers.
            this.wheelScroller.mouseWheelMoved(translated);
        }

    }

    public void setInteractive(boolean interactive) {
        this.component.setInteractive(interactive);
    }

    public void addHandler(Interactive handler) {
        this.component.addHandler(handler);
    }

    public void cleanup() {
        if (this.component != null) {
            this.component.cleanup();
        }

    }

    public Viewport getViewport() {
        return this.component.viewport;
    }

    public void setFont(Font font) {
        this.component.setFont(font);
    }

    public void setBackground(Color color) {
        this.component.setBackground(color);
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Only events whose source is the component are handled; all others are dropped without
        // being re-fired.
        if (event.getSource() != this.component) {
            return;
        }

        String propertyName = event.getPropertyName();
        if (StringTable.lookup(4609).equals(propertyName)) {
            Rectangle newBounds = (Rectangle) event.getNewValue();
            Point location = newBounds.getLocation();
            // convert the location relative to this element's anchor
            if (this.getAnchor() != Alignment.TOP_LEFT) {
                int width = this.getWidth();
                int height = this.getHeight();
                alignPoint(location, Alignment.TOP_LEFT, width, height);
                alignPoint(location, this.getAnchor().getOpposite(), width, height);
            }

            // The converted location becomes a Tween effect on this element rather than a direct
            // move.
            this.addEffect(new Tween(location.x, location.y));
        }

        // Every accepted event is re-fired to this view's listeners, whether or not it carried the
        // bounds property.
        this.changeSupport.firePropertyChange(event);
    }

    public void removeHandler(Interactive handler) {
        this.component.removeHandler(handler);
    }

    public void setTextColor(Color color) {
        this.component.setForeground(color);
    }

    /** The most characters the text keeps; the oldest go first. */
    public void setMaxLength(int maxLength) {
        this.component.setMaxCapacity(maxLength);
    }

    /** The colour of the selected text's background. */
    public void setHighlightColor(Color color) {
        this.component.view.text.setSelectionColor(color);
    }

    public void setTextLocked(boolean locked) {
        this.component.setLocked(locked);
    }

    public void setClipMargin(int clipMarginX, int clipMarginY) {
        this.clipMarginX = clipMarginX;
        this.clipMarginY = clipMarginY;
    }

    public void setMouseEnabled(boolean mouseEnabled) {
        this.mouseEnabled = mouseEnabled;
    }

    public void revalidate() {
        this.component.refresh();
    }

    public ControlComponent getControl() {
        return this.component;
    }

    @Override
    public void collectNodes(Set nodes) {
        if (this.component != null) {
            this.component.collectNodes(nodes);
        }

    }

    @Override
    public boolean hasValue() {
        // Reports a value exactly while mouse input is enabled.
        return this.mouseEnabled;
    }

    @Override
    public void dispatchMouse(MouseEvent event) {
        // The translated event is posted to the system event queue for later delivery; if posting
        // throws, it is dispatched at once to its source component.
        MouseEvent translated = this.translateMouseEvent(event);
        if (translated != null) {
            Component source = (Component) translated.getSource();

            try {
                FontFactory.toolkit().getSystemEventQueue().postEvent(translated);
            } catch (Exception e) {
                source.dispatchEvent(translated);
            }

        }
    }

    public void setScrollPosition(int position) {
        this.component.setScrollPosition(position);
    }

    @Override
    public void beforeRender(PaintContext context) {
        // syncSize runs before every render, so size changes apply to the frame being drawn.
        this.syncSize();
    }

    @Override
    public Dimension getSize() {
        Dimension size = super.getSize();
        // With auto height, the reported height is the content height even before syncSize has
        // resized; a null base size gives width 0.
        if (this.autoHeight) {
            int width = size != null ? size.width : 0;
            return new Dimension(width, this.getControl().getContentHeight());
        } else {
            return size;
        }
    }

    public void syncSize() {
        // Auto height waits until the element has an effect. Then a positive content height,
        // rounded up to even (37 becomes 38), replaces a differing current height, and a change
        // event with the old and new values is fired.
        if (this.autoHeight && this.lastEffect() != null) {
            int contentHeight = this.getControl().getContentHeight();
            // keep the height even
            if (contentHeight % 2 > 0) {
                ++contentHeight;
            }

            if (contentHeight > 0) {
                int oldHeight = Math.max(0, this.getHeight());
                if (contentHeight != oldHeight) {
                    this.setSize(this.getWidth(), contentHeight);
                    this.changeSupport.firePropertyChange(new PropertyChangeEvent(this, StringTable.lookup(4604), Integer.valueOf(oldHeight), Integer.valueOf(contentHeight)));
                }
            }
        }

        // Auto width adopts the component's full size, height included, so it can override the
        // height set just above.
        if (this.autoWidth) {
            int width = super.getWidth();
            int height = super.getHeight();
            int componentWidth = this.component.getWidth();
            int componentHeight = this.component.getHeight();
            if (width != componentWidth || height != componentHeight) {
                this.setSize(componentWidth, componentHeight);
            }
        }

        // unless the transform is ignored, draw keeps the component at the element's device-scale size
        if (this.syncComponentSize && this.ignoreTransform) {
            int width = this.getWidth();
            int height = this.getHeight();
            int componentWidth = this.component.getWidth();
            int componentHeight = this.component.getHeight();
            if (width != componentWidth || height != componentHeight) {
                this.component.setBufferSize(width, height);
                this.component.setSize(width, height);
                this.component.view.setSize(width, height);
                this.component.view.setAutoFit(true);
            }
        }

        // Growth only enlarges: height 40 with content 90 and maximum 60 gives 60, and a height
        // already at 60 or more stays as it is.
        if (this.growEnabled) {
            int height = this.getHeight();
            int contentHeight = this.component.getContentHeight();
            if (contentHeight > height && height < this.maxGrowHeight) {
                this.setSize(this.getWidth(), Math.min(contentHeight, this.maxGrowHeight));
                if (this.scrollOnGrow) {
                    this.component.scrollToBottom();
                }
            }
        }

    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    public PropertyChangeSupport getPropertyChangeSupport() {
        return this.changeSupport;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public void onStart() {
        GraphCanvas canvas = this.getCanvas();
        ControlComponent target = this.getControl();
        // Canvas key events reach the component only between onStart and onStop, so the two calls
        // must be paired.
        if (canvas != null && target != null) {
            canvas.addKeyListener(target);
        }

    }

    @Override
    public void onStop() {
        GraphCanvas canvas = this.getCanvas();
        ControlComponent target = this.getControl();
        if (canvas != null && target != null) {
            canvas.removeKeyListener(target);
        }

    }

    public void setCursorOverride(boolean cursorOverride) {
        this.cursorOverride = cursorOverride;
    }

    @Override
    public void setCanvas(GraphCanvas canvas) {
        super.setCanvas(canvas);
        // Points the component's fallback parent and its view at the new canvas; the view uses the
        // canvas itself when the canvas has no display component.
        if (this.component != null && canvas != null) {
            this.component.setFallbackParent(canvas);
            this.component.view.setCanvas(canvas);
            Component display = canvas.getDisplayComponent();
            this.component.view.setDisplayComponent(display != null ? display : canvas);
        }

    }

    public void setAutoWidth(boolean autoWidth) {
        this.autoWidth = autoWidth;
    }

    public void setSyncComponentSize(boolean syncComponentSize) {
        this.syncComponentSize = syncComponentSize;
    }

    public void setClipEnabled(boolean clipEnabled) {
        this.clipEnabled = clipEnabled;
    }
}
