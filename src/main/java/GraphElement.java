import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeListener;

/**
 * Base class for all elements within a GraphCanvas. Provides the following services:
 *
 * <ul>
 * <li>Ordering of items using the z-index property.</li>
 * <li>Hit-testing methods to determine if the x-y mouse coordinates are within the element.</li>
 * <li>Generic event notification via the EventListener interface.</li>
 * <li>Property support via {@link java.util.Map}</li>
 * <li>Storage of untyped user data.</li>
 * <li>Animation via queued Tween objects.</li>
 * </ul>
 */
public abstract class GraphElement implements Comparable, ComponentProvider, Hittable, ComponentListener {

    // The predefined hand cursor
    public static final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    // Zero tween merged into an invalid first position tween
    private static final Tween emptyBounds = new Tween(0, 0, 0, 0);

    // The z-index property and the z-index waiting to be committed
    private int zIndex, pendingZIndex;

    // true if the z-index may be changed while this element is attached to a canvas
    private boolean locked;

    // The queued animation tweens, normally empty
    private volatile Tween [] effects;

    // This can be applied directly when the array is empty
    private Tween primaryEffect;

    /**
     * If present, the width and height of this element are taken from it.
     */
    public SizeProvider parent;

    // The name of the element. Generic text field used for accessing elements by name
    private String label;

    // The text string that identifies the element to which this element is anchored, if any. Null otherwise.
    private volatile String anchorName;

    // true between a mouse press and the following release
    private boolean pressed;

    // Indicates that the mouse is currently over the element.
    private volatile boolean hovered;

    // Indicates that the element is currently being dragged.
    protected volatile boolean dragging;

    // The transform that is used to display this drawable, enabling rotation, translation, scaling, etc.
    // This is used to convert the x-y coordinates of the mouse into the coordinate system of the sub-ui element
    private AffineTransform transform;

    // The clip shape captured while rendering; limits hit testing
    private Shape shape;

    // The GraphCanvas associated with this element
    protected volatile GraphCanvas canvas;

    // The requested visibility of this element
    private boolean visible = true;

    /**
     * True if the underlying shape of this element is showing
     */
    private boolean shown = false;

    // The registered listener associated with this element, or null, if such listener is not set.
    protected ChangeListener changeListener;

    // Selectable flag
    private boolean selectable = false;

    // The parent item, or null if this item does not have a parent.
    private GraphElement parentItem;

    // The cursor for this item, or null.
    private Cursor cursor;

    // hoverCursor - the cursor used instead of the regular cursor while pass-through is set, or null
    private Cursor hoverCursor;

    // Arbitrary data associated with this item.
    private Object userData = null;

    private String toolTip;

    // The listeners that receive mouse event notifications.
    private EventListener listener;

    // If this element has a ComponentListener registered, it will be contained here
    private volatile ComponentListener boundsListener;

    // passThrough - true if this element claims the pointer regardless of hit testing
    private boolean passThrough;

    // properties - the synchronized map of properties associated with this element.
    private Map properties = null;

    // active flag
    private boolean active = true;

    // anchor - the alignment applied using the size of this element
    private Alignment anchor = Alignment.CENTER;

    // pivot - the alignment applied using the size of the anchor element or the canvas
    private Alignment pivot = Alignment.CENTER;

    // preferredWidth - the preferred width of this element
    protected int preferredWidth;

    // preferredHeight - the preferred height of this element
    protected int preferredHeight;

    // posX - the x position of this element
    private volatile int posX = -1;

    // posY - the y position of this element
    private volatile int posY = -1;

    // The x position of the transformed origin of the element, relative to the canvas offset;
    // used for tracking changes in position so that we know when to fire events
    private volatile int lastPointX = -1;

    // The y position of the transformed origin of the element, relative to the canvas offset;
    // used for tracking changes in position so that we know when to fire events
    private volatile int lastPointY = -1;

    // lastWidth - the last width that was actually reported by this element
    private volatile int lastWidth;

    // lastHeight - the last height that was actually reported by this element
    private volatile int lastHeight;

    // size - the size of this element
    private volatile Dimension size;

    // measured flag
    private volatile boolean measured;

    // invalidator - interface for calling operations that will cause this element to be re-rendered
    private Invalidator invalidator;

    // tracking - true if the item will run a check for changes in position on every call to render.
    // if changes occur, the component listener for this item, if set, will be notified.
    // if false, no changes to the position or size of this item are detected
    private boolean tracking;

    // selected - indicates that this GraphElement is currently selected
    private boolean selected;

    // auto-resize flag
    private boolean autoResize = true;

    /**
     * Creates a new graphics element, with the specified z-index and null label.
     *
     * @param zIndex the z-index of the element
     */
    public GraphElement(int zIndex) {
        this (zIndex, null);
    }

    /**
     * Creates a new graphics element, with the specified z-index and label.
     *
     * @param zIndex The z-index, which determines the z-position of this element.
     * @param label The label for this element, or null to have no label.
     */
    public GraphElement(int zIndex, String label) {
        this.zIndex = zIndex;
        this.pendingZIndex = zIndex;
        this.label = label;
        effects = new Tween[0];
    }

    /**
     * Sets the position of this element to the specified x-y value.
     * @param x the new x position
     * @param y the new y position
     * @return true if the position changed, and false if it did not change.
     */
    public boolean setPosition(int x, int y) {
        if (primaryEffect == null) {
            addEffect(new Tween (x, y));
            posX = x;
            posY = y;
            if(invalidator != null && invalidator.getDebugLevel() > 0)
                System.out.println(StringUtil.repeat(StringTable.get(3520), invalidator.getDebugLevel() - 1) + invalidator + StringTable.get(4425) + FontFactory.describe(new Exception().getStackTrace()[1]) + StringTable.get(4408) + this);
            fireComponentEvent(ElementEvent.COMPONENT_MOVED);
            return true;
        } else {
            queueEffect(new PositionTween(x, y));
            if (posX != x || posY != y) {
                posX = x;
                posY = y;
                if(invalidator != null && invalidator.getDebugLevel() > 0)
                    System.out.println(StringUtil.repeat(StringTable.get(3520), invalidator.getDebugLevel() - 1) + invalidator + StringTable.get(4425) + FontFactory.describe(new Exception().getStackTrace()[1]) + StringTable.get(4408) + this);
                fireComponentEvent(ElementEvent.COMPONENT_MOVED);
                return true;
            } else
                return false;
        }
    }

    /**
     * Moves this element to the tween's state (position, opacity...), at once when it has no
     * effect yet, else queued as setPosition(int, int) does.
     */
    public void setPosition(Tween tween) {
        if (primaryEffect == null)
            addEffect(tween);
        else
            queueEffect(tween);
        posX = tween.x;
        posY = tween.y;
        fireComponentEvent(ElementEvent.COMPONENT_MOVED);
    }

    /**
     * Applies the visibility change by queueing a fade tween.
     *
     * @param isVisible false to hide the element, true to show it.
     * @return the tween object used to change visibility.
     */
    public Tween applyVisible(boolean isVisible) {
        return applyVisibility(isVisible, true);
    }

    /**
     * Applies the visibility change, optionally queueing a fade-in / fade-out effect.
     *
     * @param enableVisible true to queue visible fade, or false for an invisible fade
     * @param queueEffect true if a tween should be queued for the change
     *
     * @return the tween object used to change visibility, or null if none was queued.
     */
    public Tween applyVisibility(boolean enableVisible, boolean queueEffect) {
        Tween bc = null;

        if (queueEffect) {
            // Fade to full or zero opacity
            if (primaryEffect == null) {
                bc = new Tween(0, 0, 0, enableVisible ? 255 : 0);
            } else {
                bc = new PositionTween(0, enableVisible ? 255 : 0, false);
            }

            queueEffect(bc);
        }

        this.visible = enableVisible;
        return bc;
    }

    /**
     * Sets the size of this item to the specified width and height and returns
     * true if the reported width or height changed. A value of -1 leaves that dimension unchanged.
     *
     * @param w the new width
     * @param h the new height
     * @return true if the height or width changed
     */
    public boolean setSize(int w, int h) {
        boolean changed = false;

        int oldWidth = getWidth();
        int oldHeight = getHeight();

        if (w != -1)
            this.preferredWidth = w;

        if (h != -1)
            this.preferredHeight = h;

        if (oldWidth != getWidth() || oldHeight != getHeight()) {
            if(invalidator != null && invalidator.getDebugLevel() > 0)
                System.out.println(StringUtil.repeat(StringTable.get(3520), invalidator.getDebugLevel() - 1) + invalidator + StringTable.get(4412) + FontFactory.describe(new Exception().getStackTrace()[1]) + StringTable.get(4408) + this);

            fireComponentEvent(ElementEvent.COMPONENT_RESIZED);
            changed = true;
        }

        return changed;
    }

    /**
     * Fires the appropriate component event, if there is a listener
     *
     * @param id the id of the event
     */
    private final void fireComponentEvent(int id) {
        ComponentListener bl = boundsListener;

        if (bl != null) {
            if(invalidator != null && invalidator.getDebugLevel() > 0)
                System.out.println(StringUtil.repeat(StringTable.get(3520), invalidator.getDebugLevel() - 1) + invalidator + StringTable.get(4380) + id + StringTable.get(4408) + FontFactory.describe(new Exception().getStackTrace()[1]) + StringTable.get(4408) + this);

            if(id == ElementEvent.COMPONENT_MOVED) {
                bl.componentMoved(new ElementEvent(this, id));
            }
            else if(id == ElementEvent.COMPONENT_RESIZED) {
                bl.componentResized(new ElementEvent(this, id));
            }
            else if(id == ElementEvent.COMPONENT_SHOWN) {
                bl.componentShown(new ElementEvent(this, id));
            }
            else if(id == ElementEvent.COMPONENT_HIDDEN) {
                bl.componentHidden(new ElementEvent(this, id));
            }
        }
    }

    /**
     * Gets the width that this element is currently reporting
     *
     * @return the current width
     */
    public int getWidth() { return parent != null ? parent.getWidth() : preferredWidth; }

    /**
     * Gets the height that this element is currently reporting
     *
     * @return the current height
     */
    public int getHeight() { return parent != null ? parent.getHeight() : preferredHeight; }

    /**
     * Sets the preferred width of the element
     *
     * @param w the preferred width of the element
     */
    public void setPreferredWidth(int w) {
        int old = preferredWidth;

        preferredWidth = w;

        if (old != preferredWidth)
            fireComponentEvent(ElementEvent.COMPONENT_RESIZED);
    }

    /**
     * Sets the preferred height of the element
     *
     * @param h the preferred height of the element
     */
    public void setPreferredHeight(int h) {
        int old = preferredHeight;

        preferredHeight = h;

        if (old != preferredHeight)
            fireComponentEvent(ElementEvent.COMPONENT_RESIZED);
    }

    /**
     * Gets the x position last set on this GraphElement.
     *
     * @return the x position of this element
     */
    public int getX() {
        return posX;
    }

    /**
     * Gets the y position last set on this GraphElement.
     *
     * @return the y position of this element
     */
    public int getY() {
        return posY;
    }

    /**
     * Sets the size and position properties of this item to the specified value.
     *
     * @param x the x position
     * @param y the y position
     * @param w the width
     * @param h the height
     * @return true if the size or position change
     */
    public boolean setBounds(int x, int y, int w, int h) {
        boolean sizeChanged = setSize(w, h);
        boolean posChanged = setPosition(x, y);
        return sizeChanged | posChanged;
    }

    /**
     * Returns the requested visibility of this element
     *
     * @return true if the element is visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets whether the z-index of this element may be changed while it is attached to a canvas.
     * May only be called while the element has no canvas.
     *
     * @param locked the new value of the flag
     */
    public void setLocked(boolean locked) {
        if (canvas == null)
            this.locked = locked;
        else
            failUnsupported();
    }

    /**
     * The label property is used for accessing elements by name.
     *
     * @return the label for this element
     */
    public String getLabel() {
        return label;
    }

    /**
     * The label property is used for accessing elements by name.
     *
     * @param label the label for this element
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Gets the z-index of this graphics element. A higher z-index results in an item
     * being ordered after items with lower z-indices.
     *
     * @return the z-index of this element.
     */
    public int getZIndex() {
        return zIndex;
    }

    /**
     * Gets the flag set by setLocked.
     *
     * @return the flag set by setLocked
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Sets the z-index of this graphics element. While attached to a canvas, the new value
     * is kept pending and the canvas is asked to reorder its items.
     *
     * @param zIndex the new z-index of this element
     */
    public void setZIndex(int zIndex) {
        if (!locked && canvas != null) {
            failUnsupported();
        } else if (this.zIndex != zIndex) {
            this.pendingZIndex = zIndex;

            if (this.canvas == null)
                this.zIndex = zIndex;
            else
                canvas.sortItems();
        }
    }

    /**
     * Commits the changes to the Z index of this GraphElement to the actual Z index
     *
     * @return true if the z index changed from the previous value
     */
    public boolean commitZIndex() {
        boolean changed = zIndex != pendingZIndex;
        zIndex = pendingZIndex;
        return changed;
    }

    /**
     * Throws an exception that specifies that the member function that was just called is not supported.
     */
    private final void failUnsupported() {
        throw new RuntimeException(StringTable.get(4368));
    }

    /**
     * Gets this GraphCanvas that owns this element (or null, if none)
     *
     * @return the graph canvas for this instance
     */
    public GraphCanvas getCanvas() {
        return canvas;
    }

    /**
     * Sets the canvas for this element. Setting null also marks the element as not shown.
     *
     * @param canvas the new canvas for this element
     */
    public void setCanvas(GraphCanvas canvas) {
        this.canvas = canvas;

        if(canvas == null) setShown(false);
    }

    /**
     * Sets the name of the anchor element of this item
     *
     * @param anchorName the name of the anchor item
     */
    public void setAnchorName(String anchorName) { this.anchorName = anchorName; }

    /**
     * Gets the name of the anchor element of this item, or null if it is anchored in the parent canvas.
     *
     * @return the name of the anchor item
     */
    public String getAnchorName() {
        return anchorName;
    }

    /**
     * Removes the first queued effect and returns it, starting the next one.
     *
     * @return the removed effect
     */
    final synchronized Tween popEffect(long time) {
        Tween bc = effects[0];
        bc.fireEnd(this);

        // Start the next animation frame no later than the end of the removed one
        long end = bc.getEndTime();
        long startTime = end < time ? end : time;

        // Reoganize the array
        Tween [] current = effects;
        int length = current.length;
        Tween [] remaining = new Tween [length - 1];
        System.arraycopy(current, 1, remaining, 0, length - 1);

        if (remaining.length > 0) {
            remaining[0].start(startTime);
            remaining[0].fireFinish(this);
        }

        effects = remaining;
        return current[0];
    }

    /**
     * Adds the specified Tween reference to this
     *
     * @param bc the bounds animation to add to this element
     */
    public synchronized void addEffect(Tween bc) {
        if (primaryEffect == null) {
            if (bc instanceof PositionTween && !bc.isValid()) {
                if (FontFactory.debug)
                    new Exception(StringTable.get(4253) + this + StringTable.get(4359) + bc).printStackTrace();

                bc.mergeFrom(emptyBounds);
            }

            primaryEffect = bc;
        } else {
            Tween last;

            if (effects == null || effects.length == 0) {
                last = primaryEffect;
            } else {
                Tween [] f = effects;
                last = f[f.length - 1];
            }

            // Base the new effect on the last one
            bc.mergeFrom(last);
        }

        int length = effects.length;
        Tween [] bcs = new Tween [length + 1];
        System.arraycopy(effects, 0, bcs, 0, length);
        bcs[length] = bc;

        // The first queued effect starts at the canvas time
        if (length == 0 && canvas != null) {
            bc.start(canvas.getTime());
            bc.fireFinish(this);
        }

        effects = bcs;

        repaintCanvas();
    }

    /**
     * Queues a bounds animation effect based on the last effect. If it differs from the
     * last effect, all pending effects are finished first.
     *
     * @param bc the Tween to queue for this bounds animation
     */
    public synchronized void queueEffect(Tween bc) {
        if (primaryEffect == null) {
            addEffect(bc);
        } else {
            Tween previous = lastEffect();
            bc.mergeFrom(previous);

            if (previous == null || previous.differs(bc) || previous.removing != bc.removing) {
                finishEffects();
                addEffect(bc);
            }
        }
    }

    /**
     * Repaints the canvas
     */
    public void repaintCanvas() {
        if (canvas != null)
            canvas.repaint();
    }

    /**
     * Gets true if the primary effect of this GraphElement, the state it has reached, takes it off the canvas.
     *
     * @return true if the canvas is to take this element off.
     */
    public boolean isRemoving() {
        return primaryEffect != null && primaryEffect.isRemoving();
    }

    /**
     * Gets the property that indicates that this GraphElement is involved in an animation effect
     *
     * @return true if this item is involved in an animation effect.
     */
    public boolean isAnimating() {
        return effects.length > 0 || isRemoving();
    }

    /**
     * Renders this graph element to the associated paint context.
     *
     * @param n the parent PaintContext to render this element to
     * @param predict passed to the tween; position and size tracking is skipped when true
     */
    public final synchronized void render(PaintContext n, boolean predict) {
        consumeEffects (n);
        beforeRender(n);

        if (effects.length == 0 && primaryEffect == null) {
            n.setAlpha(0f);
            return;
        }

        // Apply the animation frame with the primary attached
        if (effects.length == 0)
            primaryEffect.draw(n, predict, this);
        else
            effects[0].drawTween(primaryEffect, n, predict, this);

        AffineTransform transform = n.getTransform();

        applyTransform(transform);
        n.getGraphics().setTransform(transform);

        if (this instanceof PlaceholderElement) {
            updateTransform(n);
        }

        // Detect changes in position and size when tracking
        if (!predict && tracking) {
            Point origin = getTransformedOrigin();

            if (origin != null && (lastPointX != origin.x || lastPointY != origin.y)) {
                lastPointX = origin.x;
                lastPointY = origin.y;

                fireComponentEvent(ElementEvent.COMPONENT_MOVED);
            }

            int width = getWidth();
            int height = getHeight();

            if (lastWidth != width || lastHeight != height) {
                lastWidth = width;
                lastHeight = height;

                fireComponentEvent(ElementEvent.COMPONENT_RESIZED);
            }
        }
    }

    /**
     * Updates the transform for this Graphics Element
     *
     * @param n The paint context used by this Graph Element
     */
    private final void updateTransform(PaintContext n) {
        // CLEAR SHAPE and TRANSFORM if not visibile
        if (n.getAlpha() <= 0) {
            setShown(false);
            this.shape = null;
            this.transform = null;
            return;
        }

        this.shape = n.getClip();
        this.transform = n.captureTransform(transform);
    }

    /**
     * Applies the alignment translations of this element to the transform: the anchor
     * alignment using this element's size, then the pivot alignment using the size of the
     * anchor element or the canvas.
     *
     * @param transform the transform to apply
     */
    protected void applyTransform(AffineTransform transform) {
        alignTransform(transform, anchor, getWidth(), getHeight());

        String name = anchorName;
        GraphCanvas canvas = this.canvas;

        if(canvas != null) {
            int anchorWidth = 0;
            int anchorHeight = 0;

            if(name != null) {
                GraphElement element = canvas.findItem(name);

                if(element != null) {
                    anchorWidth = element.getWidth();
                    anchorHeight = element.getHeight();
                }
            } else {
                anchorWidth = canvas.getWidth();
                anchorHeight = canvas.getHeight();
            }

            if(anchorWidth != 0 || anchorHeight != 0) alignTransform(transform, pivot, -anchorWidth, -anchorHeight);
        }
    }

    /**
     * Called before the rendering engine prepares to render a GraphElement.
     *
     * @param p the parent PaintContext onto which the object is drawn
     */
    public void beforeRender(PaintContext p) {
    }

    /**
     * Translates the transform by half the given width and/or height, against the direction of the alignment,
     * so that the aligned point (e.g. the top-left corner for NORTH_WEST) lies where the centre was.
     *
     * @param transform the transform to which the translation will be applied
     * @param alignment the alignment
     * @param elementWidth the width to use
     * @param elementHeight the height to use
     */
    protected void alignTransform(AffineTransform transform, Alignment alignment, int elementWidth, int elementHeight) {
        if (elementWidth == 0 && elementHeight == 0) return;

        switch(alignment) {
            case NORTH:
                transform.translate(0, elementHeight/2);
                break;
            case NORTH_EAST:
                transform.translate(-elementWidth / 2, elementHeight/2);
                break;
            case NORTH_WEST:
                transform.translate(elementWidth / 2, elementHeight/2);
                break;
            case EAST:
                transform.translate(-elementWidth / 2, 0);
                break;
            case WEST:
                transform.translate(elementWidth / 2, 0);
                break;
            case SOUTH:
                transform.translate(0, -elementHeight/2);
                break;
            case SOUTH_EAST:
                transform.translate(-elementWidth/2, -elementHeight/2);
                break;
            case SOUTH_WEST:
                transform.translate(elementWidth / 2, -elementHeight / 2);
                break;
        }
    }

    /**
     * Translates the point by half the given width and/or height, against the direction of the alignment:
     * from the aligned point of a box (e.g. its top-left corner for NORTH_WEST) to its centre.
     *
     * @param point the point to which the translation will be applied
     * @param alignment the alignment
     * @param anchorWidth the width to use
     * @param anchorHeight the height to use
     */
    protected void alignPoint(Point point, Alignment alignment, int anchorWidth, int anchorHeight) {
        if (anchorWidth == 0 && anchorHeight == 0) return;

        switch(alignment) {
            case NORTH:
                point.translate(0, anchorHeight / 2);
                break;
            case NORTH_EAST:
                point.translate(-anchorWidth/2, anchorHeight / 2);
                break;
            case NORTH_WEST:
                point.translate(anchorWidth / 2, anchorHeight / 2);
                break;
            case EAST:
                point.translate(-anchorWidth / 2, 0);
                break;
            case WEST:
                point.translate(anchorWidth / 2, 0);
                break;
            case SOUTH:
                point.translate(0, -anchorHeight / 2);
                break;
            case SOUTH_EAST:
                point.translate(-anchorWidth / 2, -anchorHeight / 2);
                break;
            case SOUTH_WEST:
                point.translate(anchorWidth / 2, -anchorHeight / 2);
                break;
        }
    }

    /**
     * Collapses the queued effects into a single effect at the current progress.
     *
     * @param fireEnd true if the end event of an unfinished current effect should be fired
     * @return the progress of the current effect, or 1.0 if there was nothing to step.
     */
    public synchronized float advance(boolean fireEnd) {
        return stepEffects(fireEnd, false);
    }

    /**
     * Collapses the queued effects into a single effect at the current progress.
     *
     * @param fireEnd true if the end event of an unfinished current effect should be fired
     * @param enableStep passed to the interpolation; also steps finished effects
     * @return the progress of the current effect, or 1.0 if there was nothing to step.
     */
    public synchronized float stepEffects(boolean fireEnd, boolean enableStep) {
        Tween primary = primaryEffect;

        // It is safe to ignore non-existent animation frames
        if (primary == null)
            return 1;

        // Get the Tween for the first effect to be animated
        Tween current = effects.length > 0 ? effects [0] : null;
        Tween tween;

        float progress;

        if (current != null) {
            progress = current.progress();

            if (progress >= 0.99999999) {
                // The element is finished
                fireEnd = false;

                // When stepping a finished effect, interpolate it against itself
                if (enableStep && current.removing) {
                    tween = current.interpolate(current, progress, enableStep);
                } else {
                    tween = current;
                }
            } else {
                // Interpolate from the primary effect
                tween = current.interpolate(primary, progress, enableStep);
            }
        } else if (!enableStep || !primary.removing) {
            // Nothing is queued and there is nothing to step
            return 1;
        } else {
            // Nothing is queued, but the primary effect is stepped anyway
            fireEnd = false;
            progress = 1;
            tween = primary.interpolate(primary, progress, enableStep);
        }

        // Discard references to ALL animation frames
        primaryEffect = null;
        effects = new Tween[0];

        // Replace them with the new tween object
        addEffect(tween);

        if (current != null && fireEnd)
            current.fireEnd(this);

        return progress;
    }

    /**
     * Convenience method for advancing tweens, firing the end event of an unfinished current effect
     */
    public float finish() {
        return advance (true);
    }

    /**
     * Collapses all queued effects, also stepping finished effects.
     */
    public float finishEffects() {
        return stepEffects(true, true);
    }

    /**
     * Pops the finished effects, making each the primary effect.
     */
    private final void consumeEffects(PaintContext p) {
        // Take down processed animation frames while there is something to take down
        while (effects.length > 0 && (primaryEffect == null || effects[0].isFinished(p.getFrameTime()))) {
            primaryEffect = popEffect(p.getFrameTime());
        }
    }

    /**
     * Renders this GraphElement into the PaintContext, and updates state variables to
     * reflect this rendering.
     *
     * @param p the PaintContext instance onto which this element is tree-drawn
     */
    public final void paintTree(PaintContext p) {
        updateTransform(p);

        if (p.getAlpha() <= 0.0f)
            return;

        p.resetState();

        boolean matches = p.matches(this);

        if (passThrough || matches) {
            if (cursor != null) {
                if (shouldRender(p)) {
                    if (passThrough && hoverCursor != null)
                        p.setCursor(hoverCursor);
                    else
                        p.setCursor(cursor);
                }
            }
        }

        if (matches) {
            setShown(true);

            // Offset measured elements under the pointer in rich mode
            if (isMeasured() && p.isButtonDown() && isAtPointer(p))
                p.setBufferOffset(2, 2);

            draw (p);
        } else {
            setShown(false);
        }
    }

    /**
     * Sets whether this element is displaying its underlying shape
     *
     * @param shown true if this element is displaying its underlying shape
     */
    private final void setShown(boolean shown) {
        if(this.shown != shown) {

            this.shown = shown;

            if(shown) {
                onShow();
            } else {
                onHide();
            }
        }
    }

    /**
     * Called when the shape is visible for this element on the tree
     */
    protected void onShow() {
        if(canvas != null)
            canvas.requestPaint();

        invalidate();

        fireComponentEvent(ElementEvent.COMPONENT_SHOWN);
    }

    /**
     * Called when the shape is hidden for this element on the tree
     */
    protected void onHide() {
        if(canvas != null)
            canvas.requestPaint();

        invalidate();

        fireComponentEvent(ElementEvent.COMPONENT_HIDDEN);
    }

    /**
     * Notifies the invalidator, if any, that this element needs layout
     */
    public void invalidate() {
        Invalidator invalidator = this.invalidator;

        if(invalidator != null)
            invalidator.revalidate();
    }

    /**
     * Fires a resize event on this element immediately.
     */
    public void fireResize() {
        fireComponentEvent(ElementEvent.COMPONENT_RESIZED);
    }

    /**
     * Draws this element to the specified PaintContext, which is used to render the element.
     *
     * @param p the paint context used by this item
     */
    protected abstract void draw(PaintContext p);

    /**
     * Compares the z-index of the specified element to that of this element.
     * @param o the graph element to compare to this element
     * @return an integer indicating the order of the z-indices.
     */
    public int compareTo(Object o) {
        return compareValues(zIndex, ((GraphElement)o).zIndex);
    }

    /**
     * Provides a z-index comparison engine for the compareTo method.
     *
     * @param value1 the first value to be compared
     * @param value2 the second value to be compared
     * @return an integer indicating which value is greater.
     */
    private final int compareValues(int value1, int value2) {
        return (value1 < value2) ? -1 : (value1 == value2) ? 0 : 1;
    }

    /**
     * Returns true if the specified x-y coordinates are within the boundary of this element
     *
     * @param x the x coordinate of the point to test
     * @param y the y coordinate of the point to test
     * @return true if the point is within the boundary of this element, and false if it is not.
     */
    public boolean containsPoint(int x, int y) {
        if (transform == null)
            return false;

        Point point = inverseTransform(x, y);

        if (point == null)
            return false;

        return hitTest(point);
    }

    /**
     * Performs an inverse transform on the specified x and y coordinates and
     * returns the point in this element's coordinate system, if possible.
     *
     * @param x the x position
     * @param y the y position
     * @return The point in the current item's coordinate system, or null if an error occurs.
     */
    public Point inverseTransform(int x, int y) {
        Point point = new Point(x,  y);

        try {
            transform.inverseTransform(point, point);
            return point;
        } catch (NoninvertibleTransformException ex) {
            return null;
        }
    }

    /**
     * Returns the transformed origin of this element relative to the canvas offset, or null if there is no transform.
     * @return the origin of this GraphElement, or null
     */
    public Point getTransformedOrigin() {
        Point origin = new Point ();
        origin = (Point) (transform == null ? null : transform.transform(origin, origin));

        if(origin != null && canvas != null) {
            Point offset = canvas.getOffset();
            origin.translate(-offset.x, -offset.y);
        }

        return origin;
    }

    /**
     * Returns the center of this element, or null if there is no transform.
     * @return the center of this GraphElement, or null
     */
    public Point2D getCenter() {
        Point origin = getTransformedOrigin();
        return origin == null ? null : new Point2D.Double(origin.x + getWidth() / 2.0d, origin.y + getHeight() / 2.0d);
    }

    /**
     * Translates a MouseEvent into the coordinate system of this element.
     *
     * @param component the component requesting the event translation
     * @param e the mouse event to translate
     *
     * @return the translated event, or null, if the event cannot be mapped to the coordinate system of this element.
     */
    protected MouseEvent translateMouseEvent(Component component, MouseEvent e) {
        return translateMouseEvent(component, e, dragging);
    }

    /**
     * Translates a MouseEvent into the coordinate system of this element.
     *
     * @param component the component requesting the event translation
     * @param e the mouse event to translate
     * @param ignoreHitTest true if the hit test will be blindly ignored
     *
     * @return the translated event, or null, if the event cannot be mapped to the coordinate system of this element.
     */
    protected MouseEvent translateMouseEvent(Component component, MouseEvent e, boolean ignoreHitTest) {
        if(component == null) return null;

        Point2D point = new Point2D.Double(e.getX(), e.getY());
        toLocalInPlace(point);

        if (e.getID() == MouseEvent.MOUSE_RELEASED)
            pressed = false;

        dragging = e.getID() == MouseEvent.MOUSE_DRAGGED;

        // Drag and exit events are passed on even outside the element
        if (!ignoreHitTest && (e.getID() != MouseEvent.MOUSE_DRAGGED && e.getID() != MouseEvent.MOUSE_EXITED) && !hitTest(point)) {
            updateHover(component, false);
            return null;
        }

        updateHover(component, true);

        if (e.getID() == MouseEvent.MOUSE_PRESSED)
            pressed = true;

        scalePoint(component, point);

        if(e.getID() == MouseEvent.MOUSE_WHEEL) {
            MouseWheelEvent ev = (MouseWheelEvent)e;

            return new MouseWheelEvent(component, e.getID(), e.getWhen(), e.getModifiers() | e.getModifiersEx(),
                    (int) point.getX(), (int) point.getY(), e.getClickCount(), e.isPopupTrigger(), ev.getScrollType(), ev.getScrollAmount(), ev.getWheelRotation());
        } else {
            return new MouseEvent(component, e.getID(), e.getWhen(), e.getModifiers() | e.getModifiersEx(),
                    (int) point.getX(), (int) point.getY(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
        }
    }

    /**
     * Scales the specified point in-place from local coordinates to the size of the component.
     *
     * @param component the component containing this element
     * @param local the point to scale
     */
    private final void scalePoint(Component component, Point2D local) {
        if (getWidth() > 0 && getHeight() > 0) {
            Dimension size = component.getSize();
            local.setLocation(local.getX() * size.width / getWidth(), local.getY() * size.height / getHeight());
        }
    }

    /**
     * Updates the hover status of this element by firing a mouse entered
     * or exited event to the interested listeners.
     *
     * @param component the component reporting the event
     * @param hovered true if the component is currently hovered by a mouse event
     */
    protected void updateHover(Component component, boolean hovered) {
        if (hovered != this.hovered) {
            this.hovered = hovered;
            MouseEvent evt = new MouseEvent(component, this.hovered ? MouseEvent.MOUSE_ENTERED : MouseEvent.MOUSE_EXITED,
                    System.currentTimeMillis(), 0, (this.hovered ? 1 : -1), (this.hovered ? 1 : -1), 0, false);

            if (component instanceof EventComponent)
                ((EventComponent) component).processEvent(evt);

            if (listener instanceof MouseListener) {
                MouseListener ml = (MouseListener) listener;
                if (hovered)
                    ml.mouseEntered(evt);
                else
                    ml.mouseExited(evt);
            }
        }
    }

    /**
     * Translates a MouseWheelEvent into the coordinate system of this element.
     *
     * @param component the component requesting the event translation
     * @param e the mouse event to translate
     *
     * @return the translated event, or null, if the event cannot be mapped to the coordinate system of this element.
     */
    protected MouseWheelEvent translateWheelEvent(Component component, MouseWheelEvent e) {
        Point2D point = new Point2D.Double(e.getX(), e.getY());

        toLocalInPlace(point);

        if (hitTest(point)) {
            return new MouseWheelEvent(component, e.getID(), e.getWhen(), e.getModifiers(),
                    (int) point.getX(), (int) point.getY(), e.getClickCount(), e.isPopupTrigger(),
                    e.getScrollType(), e.getScrollAmount(), e.getWheelRotation());
        }

        return null;
    }

    /**
     * Returns true if the specified local point hits this element.
     *
     * @param point2D the point to test
     * @return true if the point is within the bounds and shape, and not excluded
     */
    public boolean hitTest(Point2D point2D) {
        return point2D != null && withinBounds (point2D) && (containsShape(point2D) && !excludesPoint(point2D));
    }

    /**
     * Returns true if the point is within the bounds of the item, ignoring its shape.
     *
     * @param point2D the point to test
     * @return true if the point is in this element's rect
     */
    public boolean withinBounds(Point2D point2D) {
        return point2D.getX() < getWidth() && point2D.getY() < getHeight() && (point2D.getX() >= 0 && point2D.getY() >= 0);
    }

    /**
     * Returns the shape that defines the hit test for this item
     *
     * @return the shape that defines the hit test for this item
     */
    public Shape getShape() {
        return shape;
    }

    /**
     * Returns true if the shape of this hittable contains the specified point, or if there is no shape.
     *
     * @param point2D the point to test
     * @return true if the shape contains the specified point
     */
    public boolean containsShape(Point2D point2D) {
        return shape == null || shape.contains(point2D);
    }

    /**
     * Returns true if the specified point should be excluded from hit testing. Returns false by default.
     *
     * @param point2D the point to test
     * @return true if the point is excluded
     */
    protected boolean excludesPoint(Point2D point2D) {
        return false;
    }

    /**
     * Converts the canvas coordinates x and y to local coordinates.
     *
     * @param x the x coordinate that will be translated
     * @param y the y coordinate that will be translated
     * @return the local point, or NaN coordinates if there is no invertible transform
     */
    public Point2D toLocalPoint(int x, int y) {
        Point2D.Double point = new Point2D.Double(x, y);
        toLocalInPlace(point);
        return point;
    }

    /**
     * Converts a global point to local coordinates.
     *
     * @param local the global ordinates, which store the local point in-place
     */
    protected void toLocalInPlace(Point2D local) {
        if (transform == null)
            local.setLocation(Double.NaN, Double.NaN);
        else {
            try {
                local = transform.inverseTransform(local, local);
            } catch (NoninvertibleTransformException exc) {
                local.setLocation(Double.NaN, Double.NaN);
            }
        }
    }

    /**
     * Gets the user data object for this item. The user data is just some object
     * that is associated with this item.
     *
     * @return the user data
     */
    public Object getData() {
        return userData;
    }

    /**
     * Sets the user data, which may be null, that is associated with this item.
     *
     *
     * @param userData the user data to associate with this item.
     */
    public void setData(Object userData) {
        this.userData = userData;
    }

    /** The tooltip text of this item, or null. */
    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    public String getToolTip() {
        return toolTip;
    }

    /**
     * Gets true if this item has user data associated with it, and false otherwise.
     *
     * @return true if there is user data associated with this element.
     */
    public boolean hasData() {
        return getData() != null;
    }

    /**
     * Gets true if this element has a primary effect or queued effects.
     * @return true if this item has effects
     */
    public boolean hasEffects() {
        return primaryEffect != null || effects.length > 0;
    }


    /**
     * Clears the listeners, user data and canvas of this element.
     */
    public void reset() {
        this.listener = null;
        this.changeListener = null;
        this.userData = null;
        this.canvas = null;
    }

    /**
     * Returns true if this element is interactive. Returns false by default.
     *
     * @return true if this item is interactive
     */
    public boolean isInteractive() {
        return false;
    }

    /**
     * Returns true while the element holds an open popup of its own (a list it shows on the canvas);
     * FocusCycler keeps the focus on such an element. False by default.
     *
     * @return true while the element's popup is open
     */
    public boolean isContainer() {
        return false;
    }

    /**
     * Gets the last queued effect, or the primary effect if none is queued
     *
     * @return the last effect
     */
    public Tween lastEffect() {
        Tween [] current = effects;
        return current.length > 0 ? current [current.length-1] : primaryEffect;
    }

    /**
     * Restarts the first queued effect at the current canvas time.
     */
    public synchronized void syncFirstEffect() {
        if (effects.length > 0)
            effects[0].start(canvas.getTime());
    }

    /**
     * Sets the ChangeListener of this graph element to the listener provided as a
     * parameter.
     *
     * @param listener the listener to attach to this item
     */
    public void setChangeListener(ChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Start hook; does nothing by default.
     */
    public void onStart() {
    }

    /**
     * Stop hook; does nothing by default.
     */
    public void onStop() {
    }

    /**
     * Returns true if this element is pass-through, or if no pass-through element is captured
     * by the canvas and this element is hit by the pointer.
     *
     * @param p the paint context for the containing diagram
     * @return true if the element claims the pointer
     */
    public boolean shouldRender(PaintContext p) {
        GraphElement captured = canvas != null ? canvas.getCaptured() : null;

        return passThrough || ((captured == null || !captured.passThrough) && isHitBy(p));
    }

    /**
     * Gets true if the item is at the current pointer, or false otherwise.
     *
     * @param p the paint context for the containing diagram
     * @return true if the item is at the pointer
     */
    public boolean isAtPointer(PaintContext p) {
        return p.hasPointer() && containsPoint(p.getMouseX(), p.getMouseY());
    }

    /**
     * Gets true if the item is at the pointer and included by this context
     *
     * @param p the paint context for the containing diagram
     * @return true if the item is hit by this context
     */
    public boolean isHitBy(PaintContext p) {
        return p.hasPointer() && containsPoint(p.getMouseX(), p.getMouseY()) && p.includes(this);
    }

    /**
     * Gets true if this GraphElement has non-null user data
     *
     * @return true if this GraphElement has a non-null value
     */
    public boolean hasValue() {
        return getData() != null;
    }

    /**
     * Dispatches the mouse element to the GraphElement's listener
     *
     * @param evt the mouse event to dispatch, adjusted to element scale
     */
    public void dispatchMouse(MouseEvent evt) {
        if (listener != null) {
            evt.setSource(this);

            if (listener instanceof MouseMotionListener) {
                MouseMotionListener mo = (MouseMotionListener) listener;
                if (evt.getID() == MouseEvent.MOUSE_MOVED)
                    mo.mouseMoved(evt);
                else if (evt.getID() == MouseEvent.MOUSE_DRAGGED)
                    mo.mouseDragged(evt);
            }

            if (listener instanceof MouseListener) {
                MouseListener m = (MouseListener) listener;
                if (evt.getID() == MouseEvent.MOUSE_ENTERED)
                    m.mouseEntered(evt);
                else if (evt.getID() == MouseEvent.MOUSE_EXITED)
                    m.mouseExited(evt);
                else if (evt.getID() == MouseEvent.MOUSE_PRESSED)
                    m.mousePressed(evt);
                else if (evt.getID() == MouseEvent.MOUSE_RELEASED)
                    m.mouseReleased(evt);
                else if (evt.getID() == MouseEvent.MOUSE_CLICKED)
                    m.mouseClicked(evt);
            }

            if (listener instanceof MouseWheelListener) {
                MouseWheelListener wl = (MouseWheelListener) listener;
                if (evt.getID() == MouseEvent.MOUSE_WHEEL)
                    wl.mouseWheelMoved((MouseWheelEvent) evt);
            }
        }
    }

    /**
     * Sets the listener that receives mouse events
     *
     * @param listener the listener for mouse events
     */
    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the listener that receives mouse events
     *
     * @return the listener for mouse events
     */
    public EventListener getListener() {
        return listener;
    }

    /**
     * Sets whether this element is selectable.
     *
     * @param selectable true to make this element selectable
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Returns true if this element is selectable, and false if it is not.
     *
     * @return true if the element is selectable
     */
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public String toString() {
        Tween tween = getPrimaryEffect();
        return getClass().getSimpleName() + StringTable.get(2369) + getLabel() + StringTable.get(2259) + hashCode()
                + StringTable.get(4174) + getAnchorName() + StringTable.get(9) + getWidth() + StringTable.get(4179) + getHeight()
                + StringTable.get(4181) + getX() + StringTable.get(3934) + getY()
                + StringTable.get(4189) + getTransformedOrigin() + StringTable.get(4200)
                + (tween == null ? StringTable.get(1914) : Integer.valueOf(tween.alpha)) + StringTable.get(4212) + visible
                + StringTable.get(4224) + shown + StringTable.get(4236) + getSize() + StringTable.get(4245) + getPrimaryEffect()
                + StringTable.get(14);
    }

    /**
     * Lets the specified collector add its items to the specified set.
     *
     * @param referenced the set to modify
     * @param source the collector, or null
     */
    public static void collectInto(Set referenced, Collector source) {
        if (source != null)
            source.collect(referenced);
    }

    /**
     * Adds each non-null icon to the specified set.
     *
     * @param list the set to modify
     * @param icons the array of icons to add, or null
     */
    public static void collectAll(Set list, Icon [] icons) {
        if (icons == null)
            return;

        for(Icon icon : icons) {
            collectOne(list, icon);
        }
    }

    /**
     * Adds the icon to the specified set if it is not null.
     *
     * @param list the set to modify
     */
    public static void collectOne(Set list, Icon icon) {
        if (icon != null)
            list.add(icon);
    }

    /**
     * Gets the parent item or null, if there is none
     *
     * @return the parent item, or null
     */
    public GraphElement getParentItem() {
        return parentItem;
    }

    /**
     * Sets the selected flag of this element
     *
     * @param selected true if this element is selected
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Gets the selected flag of this element
     *
     * @return true if the element is selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Attaches this element to the specified parent using an empty tween.
     *
     * @param parent the GraphElement instance to which this item is attached
     */
    public void attachTo(GraphElement parent) {
        attachTo(parent, new Tween (0, 0, 0, 0));
    }

    /**
     * Attaches this element to the specified parent. The tween, if any, is added to the parent,
     * and the parent is anchored to the label of this element.
     *
     * @param parentItem the GraphElement instance to which this item is attached
     * @param tween the tween to add to the parent, or null
     */
    public void attachTo(GraphElement parentItem, Tween tween) {
        if(FontFactory.debug && getLabel() == null)
            throw new RuntimeException(StringTable.get(3621) + this);

        this.parentItem = parentItem;

        if(parentItem != null) {
            if(tween != null)
                parentItem.addEffect(tween);

            parentItem.setAnchorName(getLabel());
        }
    }

    /**
     * Sets the cursor to be shown over the element
     *
     * @param cursor the cursor to set
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Gets the cursor for this item or null, if none.
     *
     * @return the cursor for this item, or null
     */
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Sets the hover cursor for this item. It is used instead of the regular
     * cursor while this element is set to pass through.
     *
     * @param hoverCursor the hover cursor for this item
     */
    public void setHoverCursor(Cursor hoverCursor) {
        this.hoverCursor = hoverCursor;
    }

    /**
     * Gets the hover cursor for this item. Set to null, by default.
     *
     * @return the hover cursor for this item, or null
     */
    public Cursor getHoverCursor() {
        return hoverCursor;
    }

    /**
     * Gets the primary bounds animation for this item. This is not a copy.
     *
     * @return the primary bounds animation for this element
     */
    public Tween getPrimaryEffect() {
        return primaryEffect;
    }

    /**
     * Sets the pass-through flag of this element.
     *
     * @param passThrough the new value of the flag
     */
    public void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;
    }

    /**
     * Returns the pass-through flag of this element.
     *
     * @return true if this element is pass-through
     */
    public boolean isPassThrough() {
        return passThrough;
    }

    /**
     * Sets a property of this element to a value. A null value removes the property.
     *
     * @param key the name of the property
     * @param value the value of the property
     */
    public void setProperty(String key, Object value) {
        if(properties == null) {
            properties = Collections.synchronizedMap(new HashMap());
        }

        if(value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    /**
     * Gets a value of the specified property.
     *
     * @param key the name of the property
     * @return the value of the property, or null
     */
    public Object getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    /**
     * If applicable, gets the component associated with this object
     *
     * @return the component hosting this GraphElement
     */
    public Component getComponent() {
        return null;
    }

    /**
     * Gets the active flag of this element. True by default.
     *
     * @return true if the item is active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Sets the active flag of this element.
     *
     * @param active the value of the active property
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Sets the active flag of all the specified elements.
     *
     * @param active the value of the active property
     * @param elements the elements to modify
     */
    public static void setActiveAll(boolean active, GraphElement ...elements) {
        for(GraphElement element : elements) {
            element.setActive(active);
        }
    }

    /**
     * Sets the alignment applied using the size of this element.
     *
     * @param anchor the alignment that will be set for this element
     */
    public void setAnchor(Alignment anchor) {
        this.anchor = anchor;
    }

    /**
     * Gets the alignment applied using the size of this element.
     *
     * @return the alignment of this element
     */
    public Alignment getAnchor() {
        return anchor;
    }

    /**
     * Sets the alignment applied using the size of the anchor element or the canvas.
     *
     * @param pivot the pivot point of this element
     */
    public void setPivot(Alignment pivot) {
        this.pivot = pivot;
    }

    /**
     * Gets the alignment applied using the size of the anchor element or the canvas.
     *
     * @return the pivot point of this element
     */
    public Alignment getPivot() {
        return pivot;
    }

    /**
     * Allows the BoundsListener to be used to react to changes in position or dimensions of this element
     *
     * @param l the component listener to add
     */
    public synchronized void addBoundsListener(ComponentListener l) {
        if(l == null) {
            return;
        }

        boundsListener = AWTEventMulticaster.add(boundsListener, l);
    }

    // Empty ComponentListener implementation
    public void componentResized(ComponentEvent event) {}
    public void componentMoved(ComponentEvent event) {}
    public void componentShown(ComponentEvent event) {}
    public void componentHidden(ComponentEvent event) {}

    /**
     * Sets the size of this element if it differs from the current one.
     *
     * @param w the width of the element
     * @param h the height of the element
     */
    public void setDimension(int w, int h) {
        if (size == null || size.width != w || size.height != h) {
            applySize(new Dimension(w, h));
        }
    }

    /**
     * Sets the size of this element, invalidating it if the size changed.
     *
     * @param size the size of this component element
     */
    public void applySize(Dimension size) {
        boolean changed = !FontFactory.equal(this.size, size);
        this.size = size;

        if (changed)
            invalidate();
    }

    /**
     * Gets the precise size of this graph element
     *
     * @return the precise size of this graph element
     */
    public Dimension getSize() { return size; }

    /**
     * Sets true if the GraphElement has been measured and false otherwise
     *
     * @param measured true if the element has been measured
     */
    public void setMeasured(boolean measured) {
        this.measured = measured;
    }

    /**
     * Gets the measured flag of this element.
     *
     * @return true if the element has been measured
     */
    public boolean isMeasured() { return measured; }

    /**
     * The invalidator is used to request layout operations
     *
     * @param invalidator the element that is used to invalidate particular regions of the UI
     */
    public void setListener(Invalidator invalidator) {
        this.invalidator = invalidator;
    }

    public Invalidator getParent() { return invalidator; }

    public Dimension getPreferredSize() { return getSize(); }

    /**
     * Gets the array of queued Tween objects that are used to animate this item
     *
     * @return the array of tween that are used to animate this item
     */
    public Tween [] getEffects() {
        return effects;
    }

    /**
     * Set to true if the GraphElement should monitor its transform for
     * any changes to position or size.
     *
     * @param tracking true if the element is tracking changes in position or size
     */
    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    /**
     * By default this method is a no-op, but derived classes can use it
     * to add items to the set.
     *
     * @param list the set to modify
     */
    public void collectNodes(Set list) {}

    /**
     * Gets the auto-resize flag (true by default).
     *
     * @return true if the element is auto-resizing
     */
    public boolean isAutoResize() { return autoResize; }

    /**
     * Sets the auto-resize flag.
     *
     * @param autoResize the value to set for this property
     */
    public void setAutoResize(boolean autoResize) {
        this.autoResize = autoResize;
    }
}
