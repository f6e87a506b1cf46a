/*
 * Runs a retained scene of GraphElement items on top of a Swing text area, painting them each
 * frame and routing mouse input to them. Items live in two fixed-capacity arrays, one for unlocked
 * and one for locked items, and ItemIterator merges the two by z-index for painting and for hit
 * tests. paint() runs the painters, draws the background, then renders every item under `lock` and
 * removes the items flagged for removal. Afterwards it blits the offscreen buffer, if one is used,
 * and replays queued mouse events. Mouse handlers map points through the transform saved at the
 * last paint, then send enter, exit, press, release and action events to the top item that was
 * hit. Repaint requests go to a delegate component, a RenderHook timer or straight to Swing, and
 * name lookups for both lists share itemsByName.
 */
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextArea;

/**
 * The class extends JTextArea so it can hold keyboard focus and text, and getText/setText strip a
 * pattern from that text unless a raw text item has focus. Mutations of the two item lists,
 * itemsByName and pendingRemovals happen inside `lock`, and paintScene renders the items inside
 * the same lock, so list changes never interleave with a frame.
 */
public class GraphCanvas extends JTextArea implements ItemHost, MouseListener,
        MouseMotionListener, MouseWheelListener, ComponentProvider, Interactive,
        Callback, Repaintable, EventFilter, FocusListener {
	private static final long serialVersionUID = -593239738544593897L;
	private boolean selectionEnabled = true;
    private boolean debugOverlay = false;
    /**
     * Threshold in milliseconds, shared by every canvas, above which a timing lap or a per-item
     * render time is written to the debug lines.
     */
    private static double slowMillis = 0.5;
    /**
     * Items queued by addItem. insertPendingItems swaps in a fresh Vector under `lock` before
     * inserting the old one's contents, so later adds go to the new queue.
     */
    private volatile Vector pendingAdds = new Vector();
    private int designWidth;
    private int designHeight;
    /**
     * Distance in logical pixels the pointer must move away from pressPoint, with a button held,
     * before moves count as a drag. With 5, a press at (10,10) and a move to (13,14) gives a
     * distance of exactly 5, which is not greater than 5, so dragging stays false.
     */
    private int dragThreshold = 5;
    /**
     * repaint() hands requests to this hook when there is no delegate component, and paint()
     * brackets each frame with its begin() and end(). Setting it to null makes repaint() paint
     * directly through repaintDirect.
     */
    private volatile RenderHook renderHook = new FrameTimer(this, 40L, 25L);
    /**
     * Counts repaint requests and actual paints, brackets each paintScene with begin/end, and
     * draws the debug overlay lines in emitDebugInfo.
     */
    private final CursorMarker statsOverlay = new CursorMarker(Color.CYAN, 9, 9);
    /**
     * Holds the items whose isLocked() is false; listFor sends the rest to dynamicList. Both lists
     * are kept sorted by GraphElement's natural ordering.
     */
    protected ItemList staticList;
    protected ItemList dynamicList;
    /**
     * Maps a label to its item. It holds the labelled items of both lists and also the
     * PlaceholderElements from createItem, which live in neither list. Anchor names are resolved
     * against this map.
     */
    private final Hashtable itemsByName;
    /**
     * Placeholders whose own anchor chain failed during a frame. They are collected in updateItem
     * and removed only after the render loop, so the lists are not changed mid-iteration except
     * through ItemIterator.remove.
     */
    private final HashSet pendingRemovals;
    private final SoundQueue soundQueue;
    /**
     * Items under the pointer when the button went down, top-most first. While the button is held,
     * moves keep going to these items, and a release fires actions only for an item that is also
     * in this list. mouseReleased empties it.
     */
    private volatile Vector hitItems = new Vector();
    /**
     * The item that last received MOUSE_ENTERED. updateHover sends it MOUSE_EXITED when another
     * item becomes the top hit. detach clears it when the item leaves a list.
     */
    private volatile GraphElement hoverItem = null;
    private final List actionListeners = new CopyOnWriteArrayList();
    /**
     * Last logical pointer position. clearMousePos sets both to Integer.MIN_VALUE to mean the
     * pointer is outside, which stops paintScene from synthesizing a move event.
     */
    private volatile int mouseX;
    private volatile int mouseY;
    private volatile boolean buttonDown;
    private volatile boolean dragging;
    /**
     * Logical point of the last press. mouseDragged reads it only while buttonDown is true, and
     * only mousePressed sets buttonDown to true, right after it assigns this field.
     */
    private volatile Point pressPoint;
    /**
     * Map handed to every PaintContext. When a frame reports changes it is replaced with that
     * context's overrides, so the next frame starts from them.
     */
    private Map extras;
    private final Session session;
    private GraphElement focusedItem;
    /**
     * waitForPaint blocks on this monitor and notifyPaintDone wakes it after every paintScene. It
     * is separate from `lock` so a waiter does not hold up item changes.
     */
    private final Object paintLock = new Object();
    /**
     * Guards the item lists, itemsByName, pendingRemovals, allowRemoval and layoutPending. getLock
     * exposes it so callers can group several changes into one critical section.
     */
    private final Object lock;
    private final ImageObserverHub imageHub;
    private boolean autoFit = true;
    private Color backgroundColor;
    private Icon layer;
    /**
     * Icons whose images swapCaches caches again after every frame, so imageUpdate keeps accepting
     * updates for them.
     */
    private final List layers = new CopyOnWriteArrayList();
    private int layerIndex;
    /**
     * Start time in nanoseconds of the frame being rendered, or 0 between frames. getTime returns
     * it, so all items rendered in one frame read the same clock.
     */
    private volatile long frameStart;
    private boolean clipToViewport = false;
    /**
     * Wall-clock deadline in milliseconds. Until it passes, paintImmediately does nothing; a value
     * of 0 means no deadline is set.
     */
    private volatile long suppressUntil;
    /**
     * While this count is above zero, isSuppressed reports true no matter what suppressUntil
     * holds.
     */
    private final AtomicInteger suppressCount = new AtomicInteger();
    /**
     * When no layer icon is set and this array has at least two colours, drawBackground paints a
     * gradient from the first colour to the second.
     */
    private Color[] gridColors;
    private Context layoutEngine;
    private final int defaultTimeout = 15000;
    private Cursor customCursor;
    private Component delegateComponent;
    /**
     * Set by sortItems. The next frame clears it, commits each locked item's z-index and re-sorts
     * dynamicList before drawing.
     */
    private volatile boolean layoutPending;
    /**
     * Filter for the press, release and move hit tests. wheelFilter starts as this same instance
     * until setWheelFilter replaces it.
     */
    public ItemFilter defaultFilter = new InteractiveFilter();
    public ItemFilter wheelFilter = defaultFilter;
    private boolean interactiveMode = false;
    /**
     * When true, the scene is drawn into a design-size buffer that is stretched to the parent's
     * size. processMouse*Event scales incoming coordinates back to design units.
     */
    private boolean scaleToParent = false;
    private boolean singleSelect = false;
    private boolean allowRemoval = true;
    /**
     * Copies of release and wheel events, turned into move or drag events. paint() posts them to
     * the system event queue once the frame is done.
     */
    private final Queue pendingMouseEvents = new ConcurrentLinkedQueue();
    private final List treeListeners = new CopyOnWriteArrayList();
    private final List painters = new CopyOnWriteArrayList();
    /**
     * Counts repaint() calls per call-stack text, but only while FontFactory.trackRepaints is set.
     * Otherwise repaint() drops the map. describeState prints the counts.
     */
    private ConcurrentHashMap repaintCounts;
    /**
     * Set by requestPaint. The end of the next paint() dispatches one COMPONENT_RESIZED event and
     * clears the flag.
     */
    private volatile boolean resizePending = false;
    /**
     * Optional heavyweight child that paints through a two-buffer BufferStrategy. While it exists,
     * usesBuffer() is false and the offscreen image is not used.
     */
    private Canvas bufferCanvas;
    /**
     * Offscreen ARGB image at design size, drawn into when usesBuffer() is true. paintScene
     * creates a new image and Graphics whenever the design size no longer matches.
     */
    private BufferedImage bufferImage;
    private Graphics2D bufferGraphics;
    private boolean strictBounds;
    private boolean mouseInside;
    private int cursorId;
    private KeyAdapter closeKeyListener;
    /**
     * Copy of the paint Graphics transform taken at the last frame. toLogicalPoint and getOffset
     * apply it to mouse points; until the first paint it is null and points pass through
     * unchanged.
     */
    private AffineTransform viewTransform;
    /**
     * Per-frame statistics kept only for the debug overlay: the number of animating items, the
     * number of anchor chains still animating, and whether the last frame changed.
     */
    private int animatingCount;
    private int pendingCount;
    private boolean changedLast;
    private boolean changedEffectsLast;
    private List lastDebugLines = new ArrayList();
    /**
     * Reused by getOffset, which returns this same instance on every call. A caller must copy it
     * before the next call.
     */
    private final Point tmpPoint = new Point();
    private int layerOrder;

    /**
     * Uses 1000 as the item capacity, which gives the dynamic list a capacity of 1000 / 10 + 1 =
     * 101.
     */
    public GraphCanvas(Session session, int designWidth, int designHeight) {
        this(session, designWidth, designHeight, 1000);
    }

    /**
     * The dynamic list gets a tenth of the capacity plus one. One slot in each list stays a null
     * end marker, so capacity 1000 allows 999 unlocked items and 100 locked ones.
     */
    public GraphCanvas(Session session, int designWidth, int designHeight,
            int itemCapacity) {
        this(session, designWidth, designHeight, itemCapacity, itemCapacity / 10 + 1);
    }

    public GraphCanvas(Session session, int designWidth, int designHeight,
            int staticCapacity, int dynamicCapacity) {
        // Removing the drop target and transfer handler stops the text area from taking
        // drag-and-drop or clipboard transfers through the default Swing handler.
        setDropTarget(null);
        setTransferHandler(null);
        this.lock = new Object();
        this.session = session;
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        // Both lists must exist before any item is added. The listeners registered below reach
        // them through pickFiltered.
        staticList = new ItemList(staticCapacity);
        dynamicList = new ItemList(dynamicCapacity);
        soundQueue = new SoundQueue();
        itemsByName = new Hashtable();
        pendingRemovals = new HashSet();
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
        extras = new HashMap();
        // With traversal keys disabled, Tab and Shift-Tab arrive as key events instead of moving
        // focus away from the canvas.
        setFocusTraversalKeysEnabled(false);
        imageHub = new ImageObserverHub();
        setAutoscrolls(false);
        setOpaque(true);
        // This call goes through the override, so backgroundColor starts as null and
        // drawBackground skips the fill until a colour is set.
        setBackground(null);
        setBorder(null);
        super.setEditable(true);
        // A blink rate of 0 stops the caret timer from blinking, so the caret does not trigger
        // periodic repaints.
        getCaret().setBlinkRate(0);
        // Alt+F4, with neither Shift nor Ctrl held, disposes the enclosing container found by
        // DebugStats.findContainer, but only when that container is a Frame.
        closeKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.isAltDown() && !e.isShiftDown() && !e.isControlDown()
                        && e.getKeyCode() == KeyEvent.VK_F4) {
                    Container container = DebugStats.findContainer(GraphCanvas.this);
                    if (container instanceof Frame) {
                        ((Frame) container).dispose();
                    }
                }
            }
        };
        addKeyListener(closeKeyListener);
        addFocusListener(this);
    }

    /**
     * Changed under `lock` because paintScene reads allowRemoval inside the same lock while it
     * decides whether to remove items.
     */
    public void setAllowRemoval(boolean allowRemoval) {
        synchronized (lock) {
            this.allowRemoval = allowRemoval;
        }
    }

    /**
     * Mirrors the cursor to the delegate component only while the pointer is over the canvas.
     * paintScene calls this every frame with the cursor from the PaintContext.
     */
    @Override
    public void setCursor(Cursor cursor) {
        super.setCursor(cursor);
        if (mouseInside && delegateComponent != null) {
            delegateComponent.setCursor(cursor);
        }
    }

    public void setClipToViewport(boolean clipToViewport) {
        this.clipToViewport = clipToViewport;
    }

    /**
     * Keeps its own copy because drawBackground fills with backgroundColor itself rather than
     * relying on Swing's opaque fill.
     */
    @Override
    public void setBackground(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
        super.setBackground(backgroundColor);
    }

    public void setGridColors(Color[] gridColors) {
        this.gridColors = gridColors;
    }

    public Dimension getDesignSize() {
        return new Dimension(designWidth, designHeight);
    }

    public int getDesignWidth() {
        return designWidth;
    }

    public int getDesignHeight() {
        return designHeight;
    }

    /**
     * Does not repaint. In buffered mode without scaleToParent, the next paintScene overwrites
     * these values with the component size.
     */
    public void setDesignSize(int designWidth, int designHeight) {
        this.designWidth = designWidth;
        this.designHeight = designHeight;
    }

    /**
     * Drops every registered listener first, so afterwards actionListener is the only one.
     */
    public void replaceActionListener(ActionListener actionListener) {
        actionListeners.clear();
        this.addActionListener(actionListener);
    }

    /**
     * A listener already present is not added again. The list is copy-on-write, so mouseReleased
     * can iterate it while listeners are added or removed.
     */
    public void addActionListener(ActionListener actionListener) {
        if (!actionListeners.contains(actionListener)) {
            actionListeners.add(actionListener);
        }
    }

    /**
     * Unchanged bounds are ignored. Changed bounds dispatch COMPONENT_RESIZED synchronously, so
     * listeners such as the bufferCanvas resizer run before this method returns.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        if (this.getX() != x || this.getY() != y || this.getWidth() != width
                || this.getHeight() != height) {
            super.setBounds(x, y, width, height);
            dispatchEvent(new ComponentEvent(this, ComponentEvent.COMPONENT_RESIZED));
        }
    }

    public void removeActionListener(ActionListener actionListener) {
        actionListeners.remove(actionListener);
    }

    public void addImageObserver(ImageObserver imageObserver) {
        imageHub.addObserver(imageObserver);
    }

    public void removeImageObserver(ImageObserver imageObserver) {
        imageHub.removeObserver(imageObserver);
    }

    /**
     * Calls the inherited paint rather than this class's override, so an update pass draws the
     * text-area base and not the scene.
     */
    @Override
    public void update(Graphics g) {
        super.paint(g);
    }

    /**
     * Painting happens only for requests whose origin is (0,0) and only when isSuppressed is
     * false. A dirty region at (5,5), for example, is dropped here.
     */
    @Override
    public void paintImmediately(int x, int y, int w, int h) {
        boolean suppressed = isSuppressed();
        if (x == 0 && y == 0 && !suppressed) {
            super.paintImmediately(x, y, w, h);
        }
    }

    /**
     * Routes the rectangle form through the int form so both obey the same origin and suppression
     * rules.
     */
    @Override
    public void paintImmediately(Rectangle r) {
        this.paintImmediately(r.x, r.y, r.width, r.height);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void revalidate() {
        super.revalidate();
    }

    /**
     * Paints one frame. It clips to the component, runs the base paint, and draws into the
     * BufferStrategy graphics if a buffer canvas exists. It then runs paintScene, shows the
     * strategy, and asks for the next frame when something changed. The clip restore and
     * renderHook.end() run in finally, even after an error.
     */
    @Override
    public void paint(Graphics g) {
        final Graphics callerGraphics = g;
        Shape oldClip = g.getClip();
        try {
            Rectangle r = this.getBounds();
            // The clip is a rectangle at (0,0) of the component's own width and height, so scene
            // drawing stays inside the component whatever clip the caller passed in.
            g.setClip(new Rectangle((int) r.getWidth(), (int) r.getHeight()));
            // The inherited paint runs with an empty clip, so the text area's own painting draws
            // nothing visible.
            paintBase(g);
            try {
                BufferStrategy strategy = null;
                if (bufferCanvas != null) {
                    strategy = bufferCanvas.getBufferStrategy();
                    // The first paint after the buffer canvas is created finds no strategy. It
                    // creates a two-buffer strategy, schedules another paint and returns; the
                    // finally block still restores the clip.
                    if (strategy == null) {
                        bufferCanvas.createBufferStrategy(2);
                        repaint();
                        return;
                    }
                    g = strategy.getDrawGraphics();
                }
                if (renderHook != null) {
                    renderHook.begin();
                }
                long paintStart = nanoTime();
                boolean changed = paintScene((Graphics2D) g);
                if (strategy != null) {
                    g.dispose();
                    strategy.show();
                    FontFactory.toolkit().sync();
                }
                // Without a session, a changed frame just calls repaint(). With one, the session
                // gets the frame time in milliseconds, for example 12,500,000 ns becomes 12.5f.
                if (changed) {
                    if (session == null) {
                        repaint();
                    } else {
                        session.onFrame(this, (nanoTime() - paintStart)
                                / 1000000f);
                    }
                }
            } catch (RuntimeException e) {
                // The error is logged through the session, when there is one, and then rethrown.
                if (session != null) {
                    session.logError(StringTable.get(23820), e, null);
                }
                throw e;
            }
        } finally {
            callerGraphics.setClip(oldClip);
            if (renderHook != null) {
                renderHook.end();
            }
        }
        // Resize listeners run after the frame, so they see the sizes and transform this paint
        // left behind.
        if (resizePending) {
            resizePending = false;
            dispatchEvent(new ComponentEvent(this, ComponentEvent.COMPONENT_RESIZED));
        }
        // Events queued by enqueueMouseEvent are posted once the frame has set the new transform.
        // If posting throws, each event is dispatched straight to its source component instead.
        Object me;
        while ((me = pendingMouseEvents.poll()) != null) {
            try {
                FontFactory.toolkit().getSystemEventQueue().postEvent(
                        (AWTEvent) me);
            } catch (Exception e) {
                Component source = (Component) ((AWTEvent) me).getSource();
                if (source != null) {
                    source.dispatchEvent((AWTEvent) me);
                }
            }
        }
    }

    private final long nanoTime() {
        return System.nanoTime();
    }

    /**
     * Runs the inherited paint with a 0x0 clip. Any exception is swallowed and abandons only this
     * base pass, and the caller's clip is restored in finally.
     */
    private final void paintBase(Graphics g) {
        Shape oldClip = g.getClip();
        try {
            g.setClip(0, 0, 0, 0);
            super.paint(g);
        } catch (Exception e) {
            return;
        } finally {
            g.setClip(oldClip);
        }
    }

    /**
     * Moves the deadline to the later of now+ms and the existing deadline. It returns true only if
     * suppressUntil was 0 or less. An expired deadline still counts as pending until isSuppressed
     * resets it to 0. For example, with a deadline 1000 ms ahead, a call with 200 keeps the 1000
     * ms deadline and returns false.
     */
    public boolean beginSuppression(int ms) {
        boolean result = suppressUntil <= 0;
        suppressUntil = Math.max(System.currentTimeMillis() + ms, suppressUntil);
        return result;
    }

    /**
     * Clears the deadline and repaints at once. It does not change suppressCount.
     */
    public void cancelSuppression() {
        suppressUntil = 0;
        repaint();
    }

    public Object getLock() {
        return lock;
    }

    /**
     * Renders the scene in this order: painters, buffer choice, PaintContext built from the
     * pointer state, culling of hits, then under `lock` the pending layout, background, scale,
     * every item in z order and the queued removals. After that come the cursor, stats, buffer
     * blit, published overrides, waking waiters, highlights, and a synthetic move event. It
     * returns true when the frame changed or the context is dirty.
     */
    private final boolean paintScene(Graphics2D g2) {
        long start = nanoTime();
        this.statsOverlay.begin();
        // Timing needs both flags. Otherwise log and debugLines stay null and every logTiming call
        // does nothing.
        boolean timing = AntialiasHints.debugInfo && FontFactory.debugMode;
        TimingLog log = null;
        List debugLines = null;
        if (timing) {
            debugLines = new ArrayList();
            log = new TimingLog();
        }
        AntialiasHints.apply(g2, true);
        // Painters draw straight onto g2 before any item, even when the items themselves go into
        // the offscreen buffer.
        for (Iterator iPaint = painters.iterator(); iPaint.hasNext();) {
            Painter painter = (Painter) iPaint.next();
            painter.draw(g2, getWidth(), getHeight(), imageHub);
        }
        logTiming(StringTable.get(23531), log, debugLines);
        Graphics2D target = g2;
        Dimension size = getSize();
        if (usesBuffer()) {
            // Without scaleToParent, the design size follows the component in buffered mode, so
            // the buffer always matches the component. With scaleToParent it stays fixed and is
            // stretched at the end of the frame.
            if (!scaleToParent) {
                if (designWidth != size.width || designHeight != size.height) {
                    designWidth = size.width;
                    designHeight = size.height;
                }
            }
            // A new image and Graphics are made only when there is no buffer yet or its size
            // differs from the design size.
            if (bufferImage == null
                    || bufferImage.getWidth() != designWidth
                    || bufferImage.getHeight() != designHeight) {
                bufferImage = new BufferedImage(designWidth, designHeight,
                        BufferedImage.TYPE_INT_ARGB);
                bufferGraphics = (Graphics2D) bufferImage.getGraphics();
            }
            target = bufferGraphics;
            if (log != null) {
                logTiming(StringTable.get(23543) + designWidth + StringTable.get(4179)
                        + designHeight + StringTable.get(3686), log, debugLines);
            }
        }
        // Cloned because g2's transform keeps changing during the frame. Mouse handlers use this
        // copy between frames.
        viewTransform = (AffineTransform) g2.getTransform().clone();
        PaintContext ctx = new PaintContext(target, imageHub, mouseX, mouseY,
                buttonDown, start, getExtras(), strictBounds);
        // The clip starts at the point the origin maps to under the saved transform and spans the
        // design width and height.
        if (clipToViewport) {
            Point offset = toLogicalPoint(0, 0);
            ctx.clipTo(new Rectangle(offset.x, offset.y, designWidth, designHeight));
        }
        // State 0 is restored in the finally block. State 1 is saved after scaling and restored
        // after each item, so one item's transform never carries over to the next.
        ctx.saveState(0);
        Cursor c = getCustomCursor();
        if (c != null) {
            ctx.setCursor(c);
        }
        // Runs before the lock is taken, because cullItems reaches pickFiltered, which takes
        // `lock` itself.
        cullItems(ctx);
        logTiming(StringTable.get(23555), log, debugLines);
        int animatedCount = 0;
        int pendingCount = 0;
        boolean changed = false;
        synchronized (lock) {
            logTiming(StringTable.get(23570), log, debugLines);
            long totalTime = 0L;
            List slowList = null;
            frameStart = start;
            try {
                FontFactory.getFont(true, false, 12);
                // Applied before drawing so a sortItems request takes effect in the frame that
                // follows it.
                applyPendingLayout();
                logTiming(StringTable.get(23580), log, debugLines);
                drawBackground(target);
                logTiming(StringTable.get(23598), log, debugLines);
                float scale = computeScale();
                ctx.setScale(scale, scale);
                Graphics2D g = ctx.getGraphics();
                ctx.saveState(1);
                logTiming(StringTable.get(23613), log, debugLines);
                if (debugOverlay) {
                    drawDebugGrid(g);
                }
                TreeMap slowMap = timing ? new TreeMap() : null;
                // One-element array used as an out-parameter. updateItem ORs in isAnimating() for
                // every element along the anchor chain it renders.
                boolean[] animating = new boolean[1];
                for (ItemIterator it = newIterator(); it.hasNext();) {
                    long itemStart = timing ? FontFactory.nanoTime() : 0L;
                    animating[0] = false;
                    GraphElement item = it.next();
                    GraphElement current = item;
                    // Items with no effects and no parent are neither rendered nor removed, but
                    // state 1 is still restored after them.
                    if (item != null
                            && (item.hasEffects() || item.parent != null)) {
                        // Items with a parent are handed to that parent together with the
                        // iterator, so the parent decides whether to render or remove them.
                        if (item.parent != null) {
                            item.parent.processItem(ctx, it);
                        } else if (updateItem(ctx, false, item, animating) && allowRemoval) {
                            it.remove();
                            item = null;
                        } else {
                            item.paintTree(ctx);
                            boolean animated = item.isAnimating();
                            changed |= animated || animating[0];
                            if (animated) {
                                animatedCount++;
                            }
                            if (animating[0]) {
                                pendingCount++;
                            }
                        }
                        // Debug boxes are drawn only while the translation lies within ±1,000,000
                        // on both axes.
                        AffineTransform at = g.getTransform();
                        double x = at.getTranslateX();
                        double y = at.getTranslateY();
                        if (debugOverlay && item != null && x > -1000000
                                && y > -1000000 && x < 1000000 && y < 1000000) {
                            drawItemDebug(ctx, FontFactory.getFont(false, false,
                                    10), g, item);
                        }
                    }
                    ctx.restoreState(1);
                    // current keeps the item even if the removal branch set item to null, so a
                    // removed item still gets its render time recorded.
                    if (timing && current != null) {
                        totalTime = recordTiming(totalTime, slowMap, itemStart,
                                current);
                    }
                }
                logTiming(StringTable.get(23630), log, debugLines);
                if (timing) {
                    slowList = buildSlowReport(slowMap);
                }
                logTiming(StringTable.get(23646), log, debugLines);
                // Placeholders are removed only here, after the loop, and any removal marks the
                // frame as changed.
                if (!pendingRemovals.isEmpty()) {
                    for (Iterator it = pendingRemovals.iterator(); it.hasNext();) {
                        GraphElement item = (GraphElement) it.next();
                        removeItem(item);
                    }
                    changed = true;
                }
                pendingRemovals.clear();
                logTiming(StringTable.get(23666), log, debugLines);
            } finally {
                // Runs even when rendering throws. Resetting frameStart makes getTime fall back to
                // the live clock, and the image caches move on by one generation every frame.
                frameStart = 0L;
                ctx.restoreState(0);
                ctx.flush();
                imageHub.swapCaches();
            }
            // The cursor comes from the context, which starts with customCursor when one is set,
            // and goes through the setCursor override to the delegate.
            setCursor(ctx.getCursor());
            logTiming(StringTable.get(23682), log, debugLines);
            long elapsed = nanoTime() - start;
            // DebugStats counters are static, so they add up frames and times from every canvas.
            DebugStats.frames++;
            DebugStats.totalNanos += elapsed;
            if (DebugStats.maxNanos < elapsed) {
                DebugStats.maxNanos = elapsed;
            }
            if (AntialiasHints.debugInfo) {
                emitDebugInfo(log, debugLines, ctx, totalTime, slowList);
            }
        }
        logTiming(StringTable.get(23704), log, debugLines);
        this.animatingCount = animatedCount;
        this.pendingCount = pendingCount;
        if (scaleToParent) {
            // getParent falls back to fallbackParent when the canvas has no Swing parent.
            Dimension parentSize = getParent().getSize();
            g2.drawImage(bufferImage, 0, 0, parentSize.width, parentSize.height, null);
            if (log != null) {
                logTiming(StringTable.get(23726) + bufferImage.getWidth() + StringTable.get(4179)
                        + bufferImage.getHeight() + StringTable.get(3200)
                        + parentSize.width + StringTable.get(4179) + parentSize.height
                        + StringTable.get(3686), log, debugLines);
            }
        } else if (usesBuffer()) {
            g2.drawImage(bufferImage, null, 0, 0);
            if (log != null) {
                logTiming(StringTable.get(23740) + bufferImage.getWidth() + StringTable.get(4179)
                        + bufferImage.getHeight() + StringTable.get(3686), log, debugLines);
            }
        }
        // Overrides collected during the frame become the extras for the next frame, and their
        // presence marks this frame as changed.
        if (ctx.hasChanges()) {
            setExtras(ctx.getOverrides());
            changed = true;
            logTiming(StringTable.get(23758), log, debugLines);
        }
        notifyPaintDone();
        logTiming(StringTable.get(23772), log, debugLines);
        // changedLast and changedEffectsLast are kept only for the overlay text of the next frame.
        boolean result = changed || ctx.isDirty();
        changedLast = changed;
        changedEffectsLast = ctx.isDirty();
        for (Iterator iHighlight = painters.iterator(); iHighlight.hasNext();) {
            Painter p = (Painter) iHighlight.next();
            p.drawHighlight(g2, getWidth(), getHeight(), imageHub);
        }
        logTiming(StringTable.get(23788), log, debugLines);
        int mx = this.mouseX;
        int my = this.mouseY;
        // After a changed frame, a move or drag event is synthesized at the last known pointer
        // position, so hover follows items that moved under a pointer that did not.
        if (result && mx > Integer.MIN_VALUE && my > Integer.MIN_VALUE) {
            handleMouseMove(new MouseEvent(this, buttonDown && dragging ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_MOVED,
                    System.currentTimeMillis(), 0, mx, my, 0, false));
        }
        logTiming(StringTable.get(23799), log, debugLines);
        lastDebugLines = debugLines;
        this.statsOverlay.end();
        return result;
    }

    /**
     * Of the items under the pointer, top-most first, an item passes the visibility test when its
     * parent is collapsed if it has one, and otherwise when it has a primary effect with alpha
     * above 0 and is visible. After the first passing item that is auto-resizing, later passing
     * items are dropped and failing items stay. For example, [A visible, B visible auto-resize, C
     * visible, D invisible] keeps A, B and D.
     */
    private final void cullItems(PaintContext ctx) {
        Vector items = pickItems(ctx.getMouseX(), ctx.getMouseY());
        boolean found = false;
        for (Iterator itHit = items.iterator(); itHit.hasNext();) {
            GraphElement t = (GraphElement) itHit.next();
            if (t.parent != null ? t.parent.isCollapsed() : t
                    .getPrimaryEffect() != null
                    && t.getPrimaryEffect().alpha > 0 && t.isVisible()) {
                if (found) {
                    itHit.remove();
                } else if (t.isAutoResize()) {
                    found = true;
                }
            }
        }
        ctx.setActiveItems(items);
    }

    /**
     * Walks durations from longest to shortest and stops at 10 lines. Only durations above
     * slowMillis are reported; for example 2,300,000 ns is 2.3 ms, which is above 0.5, so it is
     * listed.
     */
    private final List buildSlowReport(TreeMap slowMap) {
        List slowList = new ArrayList();
        OUTER: for (Iterator itEntry = slowMap.descendingMap().entrySet().iterator(); itEntry
                .hasNext();) {
            Map.Entry entry = (Map.Entry) itEntry.next();
            for (Iterator itItem = ((List) entry.getValue()).iterator(); itItem
                    .hasNext();) {
                GraphElement item = (GraphElement) itItem.next();
                if (slowList.size() == 10) {
                    break OUTER;
                }
                if (((Long) entry.getKey()).longValue() / 1000000d > slowMillis) {
                    slowList.add(StringTable.get(23337)
                            + StringUtil.formatMillis(((Long) entry.getKey()).longValue()
                                    / 1000000d) + StringTable.get(2366) + item.getLabel()
                            + StringTable.get(4408) + item.getAnchorName());
                }
            }
        }
        return slowList;
    }

    /**
     * Items with the same duration share one list. The map keeps at most 10 distinct durations by
     * dropping the shortest one after each insert, so the slowest items survive.
     */
    private final long recordTiming(long totalTime, TreeMap slowMap, long itemStart,
            GraphElement item) {
        long d = FontFactory.nanoTime() - itemStart;
        totalTime += d;
        List items = (List) slowMap.get(d);
        if (items == null) {
            items = new ArrayList(1);
            slowMap.put(d, items);
        }
        items.add(item);
        if (slowMap.size() > 10) {
            slowMap.pollFirstEntry();
        }
        return totalTime;
    }

    /**
     * Covers the whole component with translucent cyan and outlines it with a rectangle and both
     * diagonals.
     */
    private final void drawDebugGrid(Graphics2D g) {
        Stroke old = g.getStroke();
        g.setStroke(new BasicStroke(1f));
        g.setColor(new Color(0, 255, 255, 64));
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(new Color(0, 178, 178));
        g.drawRect(0, 0, getWidth(), getHeight());
        g.drawLine(0, 0, getWidth(), getHeight());
        g.drawLine(0, getHeight(), getWidth(), 0);
        g.setStroke(old);
    }

    /**
     * Follows the anchor names upward and stops at a missing anchor or at the first ancestor with
     * no effect or zero alpha. An item without a parent keeps hidden=true and gets a solid, filled
     * box coloured by visibility: grey for a hidden ancestor, red or magenta when invisible,
     * orange when alpha is below 5, otherwise green or blue. An item with an expanded parent gets
     * a dashed red outline placed at the parent's anchor.
     */
    private final void drawItemDebug(PaintContext ctx, Font debugFont, Graphics2D g,
            GraphElement item) {
        String parentName = item.getAnchorName();
        boolean ancestorVisible = true;
        while (parentName != null) {
            GraphElement p = this.findItem(parentName);
            if (p == null) {
                break;
            }
            parentName = p.getAnchorName();
            Tween t = p.getPrimaryEffect();
            ancestorVisible = t != null && t.alpha > 0;
            if (!ancestorVisible) {
                break;
            }
        }
        ctx.setAlpha(1f);
        ctx.resetTransform();
        g.setColor(Color.GRAY);
        boolean atPointer = item.isAtPointer(ctx);
        Color color = Color.RED;
        boolean visible = true;
        boolean hidden = true;
        if (item.parent != null) {
            hidden = item.parent.isCollapsed();
            if (!hidden) {
                ctx.setOffset(item.parent.getAnchorValue(Anchor.X_AXIS).doubleValue(),
                        item.parent.getAnchorValue(Anchor.Y_AXIS).doubleValue());
            }
        } else {
            Tween t = item.getPrimaryEffect();
            visible = t != null && t.alpha > 0;
            if (!ancestorVisible) {
                color = atPointer ? Color.LIGHT_GRAY : Color.GRAY;
            } else if (!visible) {
                color = atPointer ? Color.MAGENTA : Color.RED;
            } else if (t.alpha < 5) {
                color = Color.ORANGE;
            } else {
                color = atPointer ? Color.BLUE : Color.GREEN;
            }
        }
        g.setStroke(hidden ? new BasicStroke(1f) : new BasicStroke(1f,
                BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 2f, new float[] {
                        6, 9 }, 0f));
        int w = item.getWidth();
        int h = item.getHeight();
        g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 50));
        if (hidden) {
            g.fillRect(0, 0, w, h);
        }
        g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(),
                hidden ? 100 : 50));
        g.drawRect(0, 0, w, h);
        g.drawLine(0, 0, w, h);
        g.drawLine(0, h, w, 0);
        // The label is drawn in the top corners, and for boxes taller than 20 px also in the
        // bottom corners and in the centre with the size. This happens when the pointer is over
        // the item, when the item or an ancestor is invisible, or when the box is 2 px or less on
        // a side.
        boolean drawLabel = atPointer || !visible || !ancestorVisible || w <= 2 || h <= 2;
        if (drawLabel) {
            if (atPointer) {
                g.setColor(color.darker());
            } else {
                g.setColor(color.brighter());
            }
            String displayLabel = (item.getLabel() != null ? item.getLabel() : StringTable
                    .get(23525))
                    + (item.getAnchorName() != null ? (StringTable.get(23529)
                            + item.getAnchorName()) : "");
            g.setFont(debugFont);
            g.drawString(displayLabel, 2, 10);
            if (h > 20) {
                g.drawString(displayLabel, 2, h - 4);
            }
            int strWidth = StringUtil.stringWidth(displayLabel, g.getFont());
            g.drawString(displayLabel, w - strWidth - 2, 10);
            if (h > 20) {
                g.drawString(displayLabel, w - strWidth - 2, h - 4);
            }
            if (h > 20) {
                String sizeStr = displayLabel + StringTable.get(12) + w + StringTable.get(4179) + h;
                strWidth = StringUtil.stringWidth(sizeStr, g.getFont());
                g.drawString(sizeStr, (w - strWidth - 2) / 2, h / 2);
            }
        }
    }

    /**
     * Builds the overlay text (list fill, animation counts, change flags, active items, the
     * previous frame's slow steps and this frame's slowest items) and draws it. The overlay is
     * drawn even when debugMode is off, just with no lines.
     */
    private final void emitDebugInfo(TimingLog log, List debugLines,
            PaintContext ctx, long totalTime, List slowList) {
        List overlayLines = new ArrayList();
        if (FontFactory.debugMode) {
            overlayLines.add(StringTable.get(23342) + staticList.count + StringTable.get(21332)
                    + staticList.items.length + StringTable.get(23358) + dynamicList.count
                    + StringTable.get(21332) + dynamicList.items.length);
            overlayLines.add(StringTable.get(23376) + animatingCount + StringTable.get(23389)
                    + pendingCount);
            overlayLines.add(StringTable.get(23404) + changedLast + StringTable.get(23418)
                    + changedEffectsLast + StringTable.get(23433)
                    + (this.isDoubleBuffered() ? StringTable.get(23448) : "")
                    + (this.usesBuffer() ? StringTable.get(23455) : ""));
            if (ctx.getActiveItems() != null) {
                overlayLines.add(StringTable.get(23466));
                for (Iterator it = ctx.getActiveItems().iterator(); it.hasNext();) {
                    GraphElement item = (GraphElement) it.next();
                    overlayLines.add(StringTable.get(23480) + item.getLabel());
                }
            }
            if (lastDebugLines != null) {
                overlayLines.add(StringTable.get(23485));
                overlayLines.addAll(lastDebugLines);
            }
            if (slowList != null) {
                overlayLines.add(StringTable.get(23502)
                        + StringUtil.formatMillis(totalTime
                                / 1000000d));
                overlayLines.addAll(slowList);
            }
        }
        Graphics g = ctx.getGraphics();
        // In buffered mode the overlay goes into the offscreen image through a new Graphics that
        // is disposed afterwards, so it shows up in the blit that follows.
        if (usesBuffer() && bufferImage != null) {
            g = bufferImage.getGraphics();
        }
        this.statsOverlay.drawOn(g, overlayLines, this);
        if (g != ctx.getGraphics()) {
            g.dispose();
        }
        logTiming(StringTable.get(23517), log, debugLines);
    }

    /**
     * Each call ends the lap started by the previous call. If that lap reaches slowMillis it
     * appends a line with the total elapsed time and the step name, then starts a new lap.
     */
    private final void logTiming(String operation, TimingLog log, List debugLines) {
        if (log != null) {
            log.endLap();
            if (log.getCurrentSpan() >= slowMillis) {
                debugLines.add(StringTable.get(23337) + StringUtil.formatMillis(log.getTotalNanos()
                        / 1000000d) + StringTable.get(2366) + operation);
            }
            log.startLap();
        }
    }

    protected void setExtras(Map extras) {
        this.extras = extras;
    }

    protected Map getExtras() {
        return extras;
    }

    /**
     * Wakes every thread blocked in waitForPaint, once per rendered frame.
     */
    private final void notifyPaintDone() {
        synchronized (this.paintLock) {
            this.paintLock.notifyAll();
        }
    }

    /**
     * Only the locked list is re-sorted here, after each of its items commits its z-index. The
     * static list is sorted only when items are inserted.
     */
    private final void applyPendingLayout() {
        if (this.layoutPending) {
            this.layoutPending = false;
            GraphElement[] items = dynamicList.items;
            int c = dynamicList.count;
            for (int i = 0; i < c; i++) {
                items[i].commitZIndex();
            }
            dynamicList.sortItems();
        }
    }

    /**
     * Returns a fresh merge of both lists in ascending z order. It is protected so a subclass can
     * change what paint and the hit tests visit.
     */
    protected ItemIterator newIterator() {
        return new ItemIterator(staticList, dynamicList);
    }

    private final Cursor getCustomCursor() {
        return customCursor;
    }

    /**
     * Resets an expired deadline to 0, so later calls skip the clock read until a new suppression
     * begins.
     */
    private final boolean isSuppressed() {
        if (this.suppressCount.get() > 0) {
            return true;
        }
        if (this.suppressUntil == 0L) {
            return false;
        } else if (System.currentTimeMillis() < suppressUntil) {
            return true;
        } else {
            this.suppressUntil = 0L;
            return false;
        }
    }

    /**
     * The colour fill covers the component at its full size. A layer icon takes precedence over
     * the gradient, and the gradient is sized to the design size times the current scale.
     */
    private final void drawBackground(Graphics2D g) {
        int width = getWidth();
        int height = getHeight();
        if (backgroundColor != null) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width, height);
        }
        Icon background = getLayer();
        if (background != null) {
            ControlComponent.drawLayer(g, background, getLayerIndex(), width, height, null, false,
                    imageHub.observeLayer(background));
        } else if (gridColors != null && gridColors.length >= 2) {
            ControlComponent.drawGradient(g, (int) (designWidth * computeScale()),
                    (int) (designHeight * computeScale()), gridColors[0], gridColors[1]);
        }
    }

    /**
     * Resolves t's anchor by name and renders the anchor first, recursively, so an anchor is
     * rendered again for every item anchored to it. It returns true (do not draw) when t anchors
     * to itself, the anchor is unknown, the anchor's chain failed, or t is being removed. A
     * placeholder anchor whose chain failed is queued in pendingRemovals.
     */
    private final boolean updateItem(PaintContext ctx, boolean forAnchor,
            GraphElement t, boolean[] animating) {
        String anchorName = t.getAnchorName();
        if (anchorName != null) {
            GraphElement parent = (GraphElement) itemsByName.get(anchorName);
            if (t == parent) {
                DebugStats.log(StringTable.get(23296) + t);
                return true;
            }
            if (parent == null) {
                return true;
            } else if (updateItem(ctx, true, parent, animating)) {
                if (allowRemoval && parent instanceof PlaceholderElement) {
                    pendingRemovals.add(parent);
                }
                return true;
            }
        }
        if (!t.isRemoving()) {
            t.render(ctx, forAnchor);
            animating[0] |= t.isAnimating();
            return false;
        } else {
            return true;
        }
    }

    /**
     * With autoFit, the scale is the smaller of the width and height ratios, so the whole design
     * fits. For example, a 1600x900 panel and an 800x600 design give sx 2.0 and sy 1.5, so the
     * scale is 1.5.
     */
    private final float computeScale() {
        if (autoFit) {
            Dimension panelSize = this.getSize();
            float sx = (float) panelSize.width / designWidth;
            float sy = (float) panelSize.height / designHeight;
            return sy < sx ? sy : sx;
        } else {
            return 1;
        }
    }

    /**
     * Only queues the item. Nothing is drawn or registered until insertPendingItems runs.
     */
    public void addItem(GraphElement item) {
        pendingAdds.add(item);
    }

    /**
     * Inserts the queued items without sorting, then sorts each list once, which saves one sort
     * per item.
     */
    public void insertPendingItems() {
        synchronized (lock) {
            Vector items = this.pendingAdds;
            this.pendingAdds = new Vector();
            for (int i = 0; i < items.size(); i++) {
                GraphElement t = (GraphElement) items.elementAt(i);
                insertInto(t, false);
            }
            this.staticList.sortItems();
            this.dynamicList.sortItems();
        }
    }

    public GraphElement insertItem(GraphElement item) {
        insertInto(item, true);
        return item;
    }

    /**
     * The target list is chosen from isLocked() before the lock is taken. add throws when the list
     * is full or the anchor is not registered. Listeners are told outside the lock.
     */
    private final void insertInto(GraphElement item, boolean sort) {
        ItemList list = listFor(item);
        synchronized (lock) {
            list.add(item, sort);
            item.syncFirstEffect();
            repaint();
        }
        notifyAdded(item);
    }

    /**
     * Hashtable methods are synchronized, so this lookup does not take `lock`.
     */
    public GraphElement findItem(String name) {
        return (GraphElement) itemsByName.get(name);
    }

    public List findItems(String[] names) {
        List res = new ArrayList();
        for (String name : names) {
            GraphElement item = findItem(name);
            if (item != null) {
                res.add(item);
            }
        }
        return res;
    }

    /**
     * Looks for the item only in the list its current isLocked() picks. If it is not there,
     * removing its label from itemsByName counts as success, which is how placeholders are
     * removed. Listeners run outside the lock and only after a successful removal.
     */
    public boolean removeItem(GraphElement item) {
        ItemList list = listFor(item);
        boolean result;
        synchronized (lock) {
            result = list.removeItem(item);
            if (!result && item.getLabel() != null) {
                result = itemsByName.remove(item.getLabel()) != null;
            }
        }
        if (result) {
            notifyRemoved(item);
        }
        return result;
    }

    private final ItemList listFor(GraphElement item) {
        return item.isLocked() ? dynamicList : staticList;
    }

    public GraphElement removeItemByName(String name) {
        GraphElement existing = findItem(name);
        if (existing != null) {
            this.removeItem(existing);
            return existing;
        } else {
            return null;
        }
    }

    public GraphElement createItem(String name) {
        return createItem(name, null);
    }

    /**
     * The placeholder goes only into itemsByName and never into a list, so other items may name it
     * as their anchor. Any item already stored under that name is replaced without being detached.
     */
    public PlaceholderElement createItem(String name, String anchor) {
        PlaceholderElement p = new PlaceholderElement(name, anchor);
        p.setCanvas(this);
        itemsByName.put(name, p);
        return p;
    }

    /**
     * Removes only the name entry. An item that is also in a list stays there, but its canvas is
     * set to null.
     */
    public boolean removeNamed(String name) {
        Object result = itemsByName.remove(name);
        if (result != null) {
            ((GraphElement) result).setCanvas(null);
            return true;
        } else {
            return false;
        }
    }

    public void removeNamedAndCleanup(String name) {
        if (removeNamed(name)) {
            cleanupOrphans();
        }
    }
    public void removeItemByKey(String name) {
        removeItemIfPresent(findItem(name));
    }
    public void removeItemIfPresent(GraphElement item) {
        if (item != null && removeItem(item)) {
            cleanupOrphans();
        }
    }

    /**
     * Removes every list item whose anchor name resolves to nothing, or whose anchor's chain is
     * broken further up. For example, with C anchored to B anchored to a missing A,
     * removeOrphan(B) removes B and returns true, so C is removed too.
     */
    private final void cleanupOrphans() {
        ItemIterator it = this.newIterator();
        while (it.hasNext()) {
            GraphElement item = it.next();
            if (item.getAnchorName() != null) {
                GraphElement anchor = findItem(item
                        .getAnchorName());
                if (anchor == null || removeOrphan(anchor)) {
                    it.remove();
                }
            }
        }
    }
    /**
     * Returns false when the chain reaches a root, an item without an anchor name, because the
     * whole chain is then intact. Otherwise it removes this item, by name for a placeholder or
     * from its list for any other item, and returns true.
     */
    private final boolean removeOrphan(GraphElement item) {
        if (item.getAnchorName() == null) {
            return false;
        }
        GraphElement anchor = findItem(item.getAnchorName());
        if (anchor != null && !removeOrphan(anchor)) {
            return false;
        }
        if (item instanceof PlaceholderElement) {
            removeNamed(item.getLabel());
        } else {
            removeItem(item);
        }
        return true;
    }

    /**
     * Only list items anchored to groupName are removed. Placeholders with that anchor stay in
     * itemsByName.
     */
    public void removeGroup(String groupName) {
        synchronized (lock) {
            staticList.removeGroup(groupName);
            dynamicList.removeGroup(groupName);
        }
    }

    /**
     * After the list items go, named entries anchored to the group are dropped from itemsByName
     * and detached. Then orphans of the removed items are cleaned up.
     */
    public void clearGroup(String group) {
        synchronized (lock) {
            staticList.removeGroup(group);
            dynamicList.removeGroup(group);
            for (Iterator it = itemsByName.values().iterator(); it.hasNext();) {
                GraphElement t = (GraphElement) it.next();
                if (group.equals(t.getAnchorName())) {
                    it.remove();
                    t.setCanvas(null);
                }
            }
            cleanupOrphans();
        }
    }

    /**
     * Empties both lists and removes their labels. Placeholders stay in itemsByName.
     */
    public void clearAll() {
        synchronized (lock) {
            staticList.clearAll();
            dynamicList.clearAll();
        }
    }
    /**
     * Overrides Container.removeAll without calling it, so child components such as bufferCanvas
     * stay attached. Only the items and every name entry are cleared.
     */
    @Override
    public void removeAll() {
        synchronized (lock) {
            staticList.clearAll();
            dynamicList.clearAll();
            itemsByName.clear();
        }
    }

    @Override
    public boolean isFocusTraversable() {
        return true;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
        mouseInside = true;
    }

    /**
     * Sends the exit through updateHover. During a drag the first item hit at the press gets the
     * exit event; otherwise only the hover item is told it was left.
     */
    public void mouseExited(MouseEvent e) {
        MouseEvent logical = toLogicalMouse(e);
        clearMousePos();
        mouseInside = false;
        GraphElement hit = !hitItems.isEmpty() ? (GraphElement) hitItems.get(0)
                : null;
        updateHover(logical, hit, true);
    }

    /**
     * Hit-tests with defaultFilter and gives focus to the first interactive hit. singleSelect
     * trims the hits to the top item, and only the top item receives the press.
     */
    public void mousePressed(MouseEvent e) {
        MouseEvent logical = toLogicalMouse(e);
        buttonDown = true;
        dragging = false;
        pressPoint = logical.getPoint();
        hitItems = pickFiltered(logical.getX(), logical.getY(), defaultFilter);
        if (!hitItems.isEmpty()) {
            for (Iterator it = hitItems.iterator(); it.hasNext();) {
                GraphElement item = (GraphElement) it.next();
                if (item.isInteractive()) {
                    setFocusedItem(item, true);
                    break;
                }
            }
            GraphElement topItem = (GraphElement) hitItems.get(0);
            if (singleSelect) {
                hitItems.clear();
                hitItems.add(topItem);
            }
            topItem.dispatchMouse(logical);
        }
        repaint();
    }

    /**
     * buttonDown is cleared before the event is queued, so the replayed copy is a MOUSE_MOVED
     * event. With no hits, the hover item gets the release only if a press was seen. Otherwise the
     * top item gets it, unless another item held hover, in which case that item gets it and hover
     * moves to the top item.
     */
    public void mouseReleased(MouseEvent e) {
        MouseEvent logical = toLogicalMouse(e);
        boolean wasDown = buttonDown;
        buttonDown = false;
        enqueueMouseEvent(logical);
        // In debug mode, a Ctrl+Shift double right-click toggles the overlay and a Ctrl+Shift
        // double middle-click opens the state window. Both return early, so no item sees the
        // release and hitItems is not cleared.
        if (FontFactory.debugMode && logical.isShiftDown() && logical.isControlDown()
                && logical.getButton() == MouseEvent.BUTTON3
                && logical.getClickCount() == 2) {
            debugOverlay = !debugOverlay;
            repaint();
            return;
        }
        if (FontFactory.debugMode
                && (logical.isShiftDown() && logical.isControlDown() && logical.getButton() == MouseEvent.BUTTON2)
                && logical.getClickCount() == 2) {
            DebugWindows.open(StringTable.get(21437), StringTable.get(21437),
                    describeState(), (DebugStats) session, 800, 800, new String[] { StringTable.get(21455) },
                    null);
            return;
        }
        Vector items = pickFiltered(logical.getX(), logical.getY(), defaultFilter);
        if (items == null || items.size() <= 0) {
            if (wasDown && hoverItem != null) {
                hoverItem.setPassThrough(false);
                hoverItem.dispatchMouse(logical);
            }
        } else {
            // Over an item, a Ctrl+Shift right-button release of any click count also toggles the
            // overlay.
            if (FontFactory.debugMode && logical.isShiftDown() && logical.isControlDown()
                    && logical.getButton() == MouseEvent.BUTTON3) {
                debugOverlay = !debugOverlay;
                repaint();
            }
            // Actions fire only for a click, not a drag. The item must be the highest hit at
            // release that was also hit at the press, and its data becomes the action command
            // through toString().
            if (!dragging && !actionListeners.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    GraphElement item = (GraphElement) items.get(i);
                    if (!hitItems.contains(item)) {
                        continue;
                    }
                    // Pushing i past the end stops the loop after the first matching item, so at
                    // most one item fires.
                    i = items.size();
                    Object data = item.getData();
                    if (data != null) {
                        ActionEvent evt = new ActionEvent(item, 0, data.toString(),
                                logical.getWhen(), logical.getModifiers());
                        for (Iterator iListener = actionListeners.iterator(); iListener
                                .hasNext();) {
                            ActionListener listener = (ActionListener) iListener
                                    .next();
                            listener.actionPerformed(evt);
                        }
                    }
                }
            }
            GraphElement topItem = (GraphElement) items.get(0);
            topItem.setPassThrough(false);
            if (!wasDown || hoverItem == null || hoverItem == topItem) {
                topItem.dispatchMouse(logical);
            } else {
                hoverItem.dispatchMouse(logical);
                updateHover(logical, topItem, false);
            }
        }
        // Empties the same Vector that mousePressed stored, so the next move hit-tests afresh.
        hitItems.removeAllElements();
        repaint();
    }

    /**
     * Returns a text report with the name, identity hash, size, how full each list is and, when
     * tracked, the repaint call sites. The comparator negates both the count comparison and the
     * key comparison, so ties on count come out in descending key order.
     */
    private final String describeState() {
        String info = StringTable.get(21207);

        info += StringTable.get(21238) + this.getName();
        info += StringTable.get(21257) + System.identityHashCode(this);
        final Dimension size = this.getSize();
        info += StringTable.get(21278) + size.width + StringTable.get(4179) + size.height;
        info += StringTable.get(21297) + staticList.count + StringTable.get(21332)
                + staticList.items.length;
        info += StringTable.get(21336) + dynamicList.count + StringTable.get(21332)
                + dynamicList.items.length
                + StringTable.get(21374);
        if (repaintCounts != null) {
            final ArrayList entries = new ArrayList(repaintCounts.entrySet());
            // most frequent repaint sources first
            Collections.sort(entries, new Comparator() {
                private int compareEntries(final Object entry1,
                        final Object entry2) {
                    final Map.Entry e1 = (Map.Entry) entry1;
                    final Map.Entry e2 = (Map.Entry) entry2;
                    int res = ((Integer) e1.getValue())
                            .compareTo((Integer) e2.getValue());
                    if (res == 0) {
                        res = ((String) e1.getKey())
                                .compareTo((String) e2.getKey());
                    }
                    return -res;
                }

                public int compare(final Object entry1, final Object entry2) {
                    return compareEntries(entry1, entry2);
                }
            });
            for (Iterator it = entries.iterator(); it.hasNext();) {
                final Map.Entry entry = (Map.Entry) it.next();
                info += StringTable.get(21410) + entry.getValue()
                        + StringTable.get(21422)
                        + StringTable.get(21427)
                        + StringUtil.escape((String) entry
                                .getKey());
            }
        }
        return info;
    }

    public GraphElement getCaptured() {
        return hoverItem;
    }

    /**
     * The wheel event is queued for replay as a move or drag, and only the top item that passes
     * wheelFilter receives it. Hover state is not updated.
     */
    public void mouseWheelMoved(MouseWheelEvent e) {
        MouseWheelEvent logical = this.toLogicalWheel(e);
        enqueueMouseEvent(logical);
        Vector items = pickFiltered(logical.getX(), logical.getY(), wheelFilter);
        if (items != null && !items.isEmpty()) {
            GraphElement topItem = (GraphElement) items.get(0);
            topItem.dispatchMouse(logical);
        }
    }

    /**
     * The copy is a drag when the button is still down and a move otherwise, shifted by the
     * transformed origin from getOffset. If the constructor that takes screen coordinates throws,
     * the shorter constructor is used.
     */
    private final void enqueueMouseEvent(MouseEvent e) {
        boolean wasDown = this.buttonDown;
        Point pos = e.getPoint();
        Point offset = getOffset();
        pos.translate(offset.x, offset.y);
        MouseEvent me;
        try {
            me = new MouseEvent((Component) e.getSource(), wasDown ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_MOVED,
                    e.getWhen(), e.getModifiers(), pos.x, pos.y, e.getXOnScreen(),
                    e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(),
                    e.getButton());
        } catch (Exception ex) {
            me = new MouseEvent((Component) e.getSource(), wasDown ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_MOVED,
                    e.getWhen(), e.getModifiers(), pos.x, pos.y, e.getClickCount(),
                    e.isPopupTrigger(), e.getButton());
        }
        pendingMouseEvents.add(me);
    }

    /**
     * Moves without a seen press are ignored. Once the threshold is passed, dragging stays true
     * until the next press resets it.
     */
    public void mouseDragged(MouseEvent e) {
        MouseEvent logical = this.toLogicalMouse(e);
        if (buttonDown) {
            if (!dragging && pressPoint.distance(logical.getPoint()) > dragThreshold) {
                dragging = true;
            }
            if (dragging) {
                handleMouseMove(logical);
                repaint();
            }
        }
    }

    public void mouseMoved(MouseEvent e) {
        this.handleMouseMove(this.toLogicalMouse(e));
        repaint();
    }

    /**
     * While a button is held over items, those pressed items keep receiving moves, which captures
     * the pointer. Otherwise every move hit-tests again. The position is stored after dispatch.
     */
    private final void handleMouseMove(MouseEvent e) {
        Vector items = hitItems;
        if (!buttonDown || hitItems == null || hitItems.isEmpty()) {
            items = pickFiltered(e.getX(), e.getY(), defaultFilter);
        }
        GraphElement topItem = !items.isEmpty() ? (GraphElement) items.get(0)
                : null;
        updateHover(e, topItem, true);
        storeMousePos(e);
    }

    /**
     * In order: the old hover item gets MOUSE_EXITED, the new hit gets MOUSE_ENTERED, and then,
     * when dispatch is set, the hit gets the event itself. Pass-through is on only for drag
     * events. A hover change triggers one repaint.
     */
    private final void updateHover(MouseEvent e, GraphElement hit, boolean dispatch) {
        boolean changed = false;
        if (hoverItem != null && hoverItem != hit) {
            MouseEvent exited = new MouseEvent(this, MouseEvent.MOUSE_EXITED, e.getWhen(), e
                    .getModifiers(), e.getX(), e.getY(), e.getClickCount(), e
                    .isPopupTrigger());
            exited.setSource(e.getSource());
            hoverItem.setPassThrough(false);
            notifyHover(hoverItem, exited);
            hoverItem.dispatchMouse(exited);
            hoverItem = null;
            changed = true;
        }
        if (hoverItem == null && hit != null) {
            MouseEvent entered = new MouseEvent(this, MouseEvent.MOUSE_ENTERED, e.getWhen(), e
                    .getModifiers(), e.getX(), e.getY(), e.getClickCount(), e
                    .isPopupTrigger());
            entered.setSource(e.getSource());
            notifyHover(hit, entered);
            hit.dispatchMouse(entered);
            hoverItem = hit;
            changed = true;
        }
        if (hit != null && dispatch) {
            hit.setPassThrough(e.getID() == MouseEvent.MOUSE_DRAGGED);
            hit.dispatchMouse(e);
        }
        if (changed) {
            repaint();
        }
    }

    /**
     * On enter, the hovered item's parent has its effects finished, gets a new PositionTween, and
     * is inserted if it is not on a canvas. On exit, the parent queues a PositionTween that takes
     * the item's selected state.
     */
    private final void notifyHover(GraphElement item, MouseEvent me) {
        GraphElement parent = item.getParentItem();
        if (parent != null) {
            if (me.getID() == MouseEvent.MOUSE_ENTERED) {
                parent.finishEffects();
                parent.addEffect(new PositionTween(100, 255, false));
                if (parent.getCanvas() == null) {
                    insertItem(parent);
                }
            } else if (me.getID() == MouseEvent.MOUSE_EXITED) {
                parent.queueEffect(new PositionTween(100, 0, item
                        .isSelected()));
            }
        }
    }

    public Vector pickItems(int x, int y) {
        return pickFiltered(x, y, null);
    }

    /**
     * Scans every item in ascending z order under `lock`, then reverses the result so the top-most
     * item, drawn last, comes first. Each call returns a new Vector.
     */
    public Vector pickFiltered(int x, int y, ItemFilter filter) {
        Vector result = new Vector();
        synchronized (lock) {
            ItemIterator it = newIterator();
            while (it.hasNext()) {
                GraphElement item = it.next();
                if (filter != null && !filter.accepts(item)) {
                    continue;
                }
                if (item.containsPoint(x, y)) {
                    result.add(item);
                }
            }
        }
        Collections.reverse(result);
        return result;
    }

    /**
     * Unlike pickFiltered, which orders by z, several hits are re-ordered by ItemComparator for
     * the point.
     */
    public Vector pickSorted(int x, int y, ItemFilter filter) {
        Vector result = pickFiltered(x, y, filter);
        if (result.size() > 1) {
            Collections.sort(result, new ItemComparator(x, y));
        }
        return result;
    }

    /**
     * Stops at the first containing item and does not filter, so it can be true where pickFiltered
     * with defaultFilter finds nothing.
     */
    public boolean hasItemAt(int x, int y) {
        synchronized (lock) {
            ItemIterator it = newIterator();
            while (it.hasNext()) {
                GraphElement item = it.next();
                if (item.containsPoint(x, y)) {
                    return true;
                }
            }
            return false;
        }
    }

    public Point toLogicalPoint(int x, int y) {
        return transformPoint(new Point(x, y));
    }

    /**
     * Transforms p in place and returns the same Point. Before the first paint viewTransform is
     * null and p comes back unchanged.
     */
    public Point transformPoint(Point p) {
        if (viewTransform != null) {
            viewTransform.transform(p, p);
        }
        return p;
    }

    /**
     * Returns the shared tmpPoint set to where (0,0) maps under the saved transform.
     */
    public Point getOffset() {
        tmpPoint.setLocation(0, 0);
        if (this.viewTransform != null) {
            this.viewTransform.transform(tmpPoint, tmpPoint);
        }
        return tmpPoint;
    }

    private final MouseEvent toLogicalMouse(MouseEvent e) {
        Point p = toLogicalPoint(e.getX(), e.getY());
        return copyMouseEvent(e, p.x, p.y);
    }

    private final MouseWheelEvent toLogicalWheel(MouseWheelEvent e) {
        Point p = toLogicalPoint(e.getX(), e.getY());
        return copyWheelEvent(e, p.x, p.y);
    }

    /**
     * Unlike the point pickers, the result is not reversed, so it stays in ascending z order.
     */
    public Vector pickAll(ItemFilter filter) {
        Vector result = new Vector();
        synchronized (lock) {
            ItemIterator it = newIterator();
            while (it.hasNext()) {
                GraphElement item = it.next();
                if (filter != null && !filter.accepts(item)) {
                    continue;
                }
                result.add(item);
            }
        }
        return result;
    }

    /**
     * A null group matches items that have no anchor. Matches come back top-most first.
     */
    public List findByGroupExact(String group) {
        Vector accumulator = new Vector();
        synchronized (lock) {
            for (ItemIterator it = newIterator(); it.hasNext();) {
                GraphElement item = it.next();
                if (group == null && item.getAnchorName() == null) {
                    accumulator.add(item);
                } else if (group != null && group.equals(item.getAnchorName())) {
                    accumulator.add(item);
                }
            }
        }
        Collections.reverse(accumulator);
        return accumulator;
    }

    /**
     * `lock` is re-entered by findByGroupExact. Matching placeholders are appended and then the
     * whole list is reversed. For example, exact hits [C,B,A] plus placeholder P become [P,A,B,C]:
     * placeholders first, then list items in ascending z.
     */
    public List findByGroup(String group, boolean allowSingle) {
        List accumulator;
        synchronized (lock) {
            accumulator = findByGroupExact(group);
            if (allowSingle) {
                for (Iterator it = itemsByName.values().iterator(); it
                        .hasNext();) {
                    GraphElement item = (GraphElement) it.next();
                    if (item instanceof PlaceholderElement) {
                        if (group == null) {
                            if (item.getAnchorName() == null) {
                                accumulator.add(item);
                            }
                        } else if (group.equals(item.getAnchorName())) {
                            accumulator.add(item);
                        }
                    }
                }
            }
        }
        Collections.reverse(accumulator);
        return accumulator;
    }

    /**
     * Only items with non-null data are tested, top-most first.
     */
    public Vector pickClickable(int x, int y) {
        Vector result = new Vector();
        synchronized (lock) {
            ItemIterator it = newIterator();
            while (it.hasNext()) {
                GraphElement item = it.next();
                if (item.getData() == null) {
                    continue;
                }
                if (item.containsPoint(x, y)) {
                    result.add(item);
                }
            }
        }
        Collections.reverse(result);
        return result;
    }

    public Vector pickAtPoint(int x, int y) {
        return pickSorted(x, y, null);
    }

    /**
     * DataFilter keeps items whose data is identical or equal to the given value, and
     * ItemComparator orders several hits.
     */
    public Vector pickByData(int x, int y, Object data) {
        Vector result = pickFiltered(x, y, new DataFilter(data));
        if (result.size() > 1) {
            Collections.sort(result, new ItemComparator(x, y));
        }
        return result;
    }

    private final void storeMousePos(MouseEvent e) {
        mouseX = e.getX();
        mouseY = e.getY();
    }

    /**
     * Integer.MIN_VALUE on both axes marks that the pointer is outside, and paintScene checks for
     * exactly this before synthesizing a move.
     */
    private final void clearMousePos() {
        mouseX = Integer.MIN_VALUE;
        mouseY = Integer.MIN_VALUE;
        repaint();
    }

    public TextEditor addControl(int zOrder, String name, String text,
            int fontSize, int width, int height, Tween tween,
            boolean takeFocus) {
        return addControl(zOrder, name, text, fontSize, width,
                height, tween, takeFocus, false, false);
    }

    public TextEditor addControl(int zOrder, String name, String text,
            int fontSize, int width, int height, Tween tween,
            boolean takeFocus, boolean uppercase, boolean useReflection) {
        return addControl(zOrder, name, text, fontSize, width,
                height, tween, takeFocus, uppercase,
                useReflection, false);
    }

    /**
     * A keyable control gets an EditorField and any other control a KeyableComponent. The field is
     * wrapped in an EmbeddedComponent at zOrder, inserted with a sort, and focused when nothing
     * else has focus or takeFocus is set.
     */
    public TextEditor addControl(int zOrder, String name, String text,
            int fontSize, int width, int height, Tween tween,
            boolean takeFocus, boolean uppercase, boolean useReflection,
            boolean keyable) {
        TextEditor textField;
        if (keyable) {
            textField = new EditorField(text, this);
        } else {
            textField = new KeyableComponent(text, this);
        }
        textField.setText(text);
        textField.setFont(FontFactory.getFont(uppercase, useReflection, fontSize));
        EmbeddedComponent item = new EmbeddedComponent(zOrder, this,
                name, width, height, (Component) textField);
        item.addEffect(tween);
        item.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        insertItem(item);
        if (focusedItem == null || takeFocus) {
            setFocusedItem(item, true);
        }
        return textField;
    }

    /**
     * Stops the focused item and forgets it. Swing focus is left unchanged.
     */
    public void blurFocused() {
        if (focusedItem != null) {
            focusedItem.onStop();
            focusedItem = null;
        }
    }

    /**
     * Ignores items that are not interactive and the item already focused. The old item is stopped
     * and the new one started even when the window is inactive, but Swing focus and the session
     * notice happen only while it is active.
     */
    public void setFocusedItem(GraphElement item, boolean focusComponent) {
        if (item.isInteractive() && item != focusedItem) {
            if (focusedItem != null) {
                focusedItem.onStop();
            }
            focusedItem = item;
            item.onStart();
            Window window = FontFactory.windowOf(this);
            if (window != null && window.isActive()) {
                if (focusComponent) {
                    requestFocus();
                }
                if (session != null && item.getComponent() != null) {
                    session.onFocus(this);
                }
            }
        }
    }

    /**
     * Any item may take focus while selection is enabled and nothing is focused; otherwise only
     * the focused item itself can.
     */
    public boolean canFocus(GraphElement item) {
        return (selectionEnabled && focusedItem == null) || focusedItem == item;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    public GraphElement getFocusedItem() {
        return focusedItem;
    }

    public Component getFocusedComponent() {
        return focusedItem != null ? focusedItem.getComponent() : null;
    }

    /**
     * layer and getLayer() refer to the same field, so the Set keeps it once. Visible items that
     * provide components add their own nodes recursively.
     */
    public void collectNodes(Set components) {
        if (layer != null) {
            components.add(layer);
        }
        components.addAll(layers);
        GraphElement.collectOne(components, getLayer());
        for (ItemIterator it = newIterator(); it.hasNext();) {
            GraphElement t = it.next();
            if (t != null && t.isVisible() && t instanceof ComponentProvider) {
                ((ComponentProvider) t).collectNodes(components);
            }
        }
    }

    /**
     * Checks again under the list's monitor, so two threads adding the same icon store it once.
     */
    public void addLayer(Icon layer) {
        if (!layers.contains(layer)) {
            synchronized (layers) {
                if (!layers.contains(layer)) {
                    layers.add(layer);
                }
            }
        }
    }

    /**
     * Converts the delay to an absolute nanoTime deadline. For example, 250 ms gives now +
     * 250,000,000 ns.
     */
    public void playSound(AudioClip sound, long delayMillis, String groupName) {
        long playNanos = delayMillis * 1000 * 1000 + nanoTime();
        soundQueue.enqueue(new SoundEffect(sound, playNanos, groupName));
    }

    /**
     * With a condition, the gated effect receives cb along with the same deadline. A null
     * condition falls back to playSound.
     */
    public void playSoundWithCallback(AudioClip sound, long delayMillis,
            String groupName, Condition cb) {
        if (cb == null) {
            this.playSound(sound, delayMillis, groupName);
        } else {
            long playNanos = delayMillis * 1000 * 1000 + nanoTime();
            soundQueue.enqueue(new GatedSoundEffect(sound, playNanos,
                    groupName, cb));
        }
    }

    public void stopSound(String groupName) {
        soundQueue.stopByName(groupName);
    }

    public void stopAllSounds() {
        soundQueue.stopAll();
    }

    public SoundQueue getSoundQueue() {
        return soundQueue;
    }

    /**
     * Registering the image in the cache makes imageUpdate keep accepting updates for it.
     */
    public ImageObserver getImageObserver(Image image) {
        return imageHub.observeImage(image);
    }

    @Override
    public void repaint(int x, int y, int width, int height) {
        super.repaint(x, y, width, height);
    }

    @Override
    public void repaint(long tm) {
        super.repaint(tm);
    }

    @Override
    public void repaint(long tm, int x, int y, int width, int height) {
        super.repaint(tm, x, y, width, height);
    }

    @Override
    public void repaint(Rectangle r) {
        super.repaint(r);
    }

    /**
     * When tracing is on, a log line about the image is scheduled 500 ms later. The return value
     * always comes from the hub.
     */
    @Override
    public boolean imageUpdate(final Image img, int infoflags, int x,
            int y, int width, int height) {
        if (FontFactory.traceImageUpdates) {
            FontFactory.runLater(500L, new Runnable() {

                public void run() {
                    DebugStats.log(StringTable.get(23992) + DebugStats.describeImage(img, false));
                }
            });
        }
        return imageHub.imageUpdate(img, infoflags, x, y, width,
                height);
    }

    /**
     * statsOverlay and renderHook are null if this runs from the superclass constructor, because
     * field initializers run after it, hence the null checks. Requests go to the delegate, then to
     * the hook, and straight to Swing only when there is no hook.
     */
    @Override
    public void repaint() {
        if (this.statsOverlay != null) {
            this.statsOverlay.countRequest();
        }
        if (FontFactory.trackRepaints) {
            if (repaintCounts == null) {
                repaintCounts = new ConcurrentHashMap(4, 0.75f, 2);
            }
            // The whole stack-trace text is the key, so each distinct call path is counted
            // separately.
            final String stamp = StringUtil.stackTrace(new Exception());
            Integer count = (Integer) repaintCounts.get(stamp);
            Integer newCount = count == null ? 1 : count
                    .intValue() + 1;
            repaintCounts.put(stamp, newCount);
        } else {
            repaintCounts = null;
        }
        if (delegateComponent != null) {
            delegateComponent.repaint();
        } else if (renderHook == null) {
            repaintDirect();
        } else {
            renderHook.requestRepaint();
        }
    }

    /**
     * Pins minimum, maximum and preferred size to one value, so layout managers keep the canvas at
     * that size.
     */
    public void setFixedSize(int canvasWidth, int canvasHeight) {
        this.setMinimumSize(new Dimension(canvasWidth, canvasHeight));
        this.setMaximumSize(new Dimension(canvasWidth, canvasHeight));
        this.setPreferredSize(new Dimension(canvasWidth, canvasHeight));
        this.setSize(new Dimension(canvasWidth, canvasHeight));
    }

    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    public Session getHost() {
        return session;
    }

    /**
     * Inside a frame this is the frame's start time; between frames it is the current nanoTime.
     */
    public long getTime() {
        long time = this.frameStart;
        return time != 0 ? time : nanoTime();
    }

    public void layoutItems(List elements, int x, int y,
            int direction, int spacing) {
        layoutItems(elements, x, y, direction, spacing, 0, false);
    }

    public void layoutItems(List elements, int x, int y,
            int direction, int spacing, int duration) {
        layoutItems(elements, x, y, direction, spacing,
                duration, false);
    }

    public void layoutItems(List elements, int x, int y,
            int direction, int spacing, int duration, boolean ignoreSizes) {
        layoutItems(elements, x, y, direction, spacing, duration,
                ignoreSizes, null, false);
    }

    public void layoutItems(List elements, int x, int y,
            int direction, int spacing, int duration, boolean ignoreSizes,
            Tween.Easing easing) {
        layoutItems(elements, x, y, direction, spacing, duration,
                ignoreSizes, easing, false);
    }

    /**
     * Places the elements one after another starting at (x, y).
     * Direction 0 advances along +x, 1 along -x, 2 along -y and 3 along +y.
     */
    public void layoutItems(List elements, int x, int y,
            int direction, int spacing, int duration, boolean ignoreSizes,
            Tween.Easing easing, boolean usePositionTween) {
        // For direction 0 the step between centres is ceil(previous/2) + spacing +
        // floor(current/2). With widths 20 and 31 and spacing 4, that is 10 + 4 + 15 = 29, so the
        // edges are 4 px apart. The first element sits exactly at (x, y), and ignoreSizes makes
        // every step equal to spacing.
        int xPos = 0;
        int yPos = 0;
        GraphElement previous = null;
        for (int i = 0; i < elements.size(); i++) {
            GraphElement element = (GraphElement) elements.get(i);
            if (direction == 0) {
                xPos += previous == null ? 0 : (ignoreSizes ? 0
                        : Math.ceil(previous.getWidth() / 2.0)) + spacing
                        + (ignoreSizes ? 0 : Math.floor(element.getWidth() / 2.0));
            } else if (direction == 1) {
                xPos -= previous == null ? 0 : (ignoreSizes ? 0
                        : Math.floor(previous.getWidth() / 2.0)) + spacing
                        + (ignoreSizes ? 0 : Math.ceil(element.getWidth() / 2.0));
            } else if (direction == 2) {
                yPos -= previous == null ? 0 : (ignoreSizes ? 0
                        : Math.floor(previous.getHeight() / 2.0)) + spacing
                        + (ignoreSizes ? 0 : Math.ceil(element.getHeight() / 2.0));
            } else if (direction == 3) {
                yPos += previous == null ? 0 : (ignoreSizes ? 0
                        : Math.ceil(previous.getHeight() / 2.0)) + spacing
                        + (ignoreSizes ? 0 : Math.floor(element.getHeight() / 2.0));
            }
            Tween nextEffect;
            if (usePositionTween) {
                nextEffect = new PositionTween(duration, x + xPos,
                        y + yPos);
            } else {
                nextEffect = new Tween(duration, x + xPos, y + yPos, 1.0F, 0.0F, -1,
                        false);
            }
            nextEffect.setEasing(easing);
            // Finishing the element's pending effects first makes the new tween start from its
            // final state rather than the middle of an old animation.
            element.finish();
            element.addEffect(nextEffect);
            previous = element;
        }
    }

    /**
     * Wraps each component as an item named by a prefix plus the component's identity hash, which
     * is how removeComponents finds it again. A control becomes an EmbeddedView; any other
     * component becomes a fixed-size EmbeddedComponent whose own bounds move to (0,0). The old
     * bounds' position becomes a centre-anchored Tween.
     */
    public void addComponents(Component[] comps) {
        for (Component comp : comps) {
            comp.setVisible(true);
            Rectangle bounds = comp.getBounds();
            GraphElement item;
            if (comp instanceof ControlComponent) {
                ControlComponent cc = (ControlComponent) comp;
                cc.setWindow(FontFactory.windowOf(this));
                cc.host.setCanvas(this);
                EmbeddedView view = new EmbeddedView(ComponentRegistry.shared
                        .nextId(), getHost(), StringTable.get(21115) + System
                        .identityHashCode(comp), cc);
                view.setClipEnabled(false);
                view.setAutoWidth(true);
                view.setIgnoreTransform(true);
                initControl(cc);
                item = view;
                cc.addPropertyChangeListener(StringTable.get(21123), propertyListener);
            } else {
                EmbeddedComponent cmp = new EmbeddedComponent(15000, this,
                        StringTable.get(21115) + System.identityHashCode(comp), bounds.width,
                        bounds.height, comp);
                cmp.setFixedSize(true);
                Rectangle localBounds = new Rectangle(bounds);
                localBounds.x = 0;
                localBounds.y = 0;
                comp.setBounds(localBounds);
                item = cmp;
            }
            item.setAnchor(Alignment.CENTER);
            item.addEffect(new Tween(bounds.x, bounds.y));
            this.insertItem(item);
        }
        repaint();
    }

    /**
     * Gives a control a collector and resets its theme only when it has none yet, so calling it
     * again does nothing.
     */
    public static void initControl(ControlComponent cc) {
        if (cc.getCollector() == null) {
            Collector c = Collector.create(StringTable.get(21128));
            cc.setCollector(c);
            cc.setTheme(null);
        }
    }

    /**
     * Calls initControl again when the watched property changes. A single static instance is
     * shared, so removeComponents can remove exactly the listener it added.
     */
    private static class PropertyListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent event) {
            initControl((ControlComponent) event.getSource());
        }
    }

    private static final PropertyListener propertyListener = new PropertyListener();

    /**
     * Finds each item by the same name that addComponents built from the identity hash.
     */
    public void removeComponents(Component[] comps) {
        for (Component comp : comps) {
            this.removeItemByName(StringTable.get(21115) + System.identityHashCode(comp));
            if (comp instanceof ControlComponent) {
                comp.removePropertyChangeListener(StringTable.get(21123), propertyListener);
            }
        }
        repaint();
    }

    public Rectangle getViewRect() {
        return new Rectangle(this.designWidth, this.designHeight);
    }

    public Container getContainer() {
        return this;
    }

    public Context getLayoutEngine() {
        return this.layoutEngine;
    }

    public void setCustomCursor(Cursor c) {
        customCursor = c;
    }

    /** The next frame: paints now (the Session's and the FrameTimer's callback). */
    public void execute() {
        repaintDirect();
    }

    /**
     * Counts a paint and goes straight to Swing, bypassing the delegate and the render hook.
     */
    public void repaintDirect() {
        if (statsOverlay != null) {
            statsOverlay.countPaint();
        }
        super.repaint();
    }

    /**
     * Only sets the flag under `lock`. The actual re-sort happens at the start of the next frame.
     */
    public void sortItems() {
        synchronized (lock) {
            layoutPending = true;
        }
        repaint();
    }

    /**
     * Returns after the next paint, the timeout or a spurious wakeup. A paint that ended before
     * the wait began is missed, so the wait then lasts the full timeout. An interrupt is restored
     * on the thread.
     */
    public void waitForPaint(long timeout) {
        synchronized (paintLock) {
            try {
                paintLock.wait(timeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Maps component pixels to design units by multiplying before dividing. For example, width
     * 1200, design width 600 and x 900 give 900 * 600 / 1200 = 450.
     */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (scaleToParent) {
            super.processMouseEvent(copyMouseEvent(e, e.getX() * designWidth / getWidth(),
                    e.getY() * designHeight / getHeight()));
        } else {
            super.processMouseEvent(e);
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        if (scaleToParent) {
            super.processMouseMotionEvent(copyMouseEvent(e, e.getX() * designWidth / getWidth(),
                    e.getY() * designHeight / getHeight()));
        } else {
            super.processMouseMotionEvent(e);
        }
    }

    @Override
    protected void processMouseWheelEvent(MouseWheelEvent e) {
        if (scaleToParent) {
            super.processMouseWheelEvent(copyWheelEvent(e, e.getX() * designWidth / getWidth(),
                    e.getY() * designHeight / getHeight()));
        } else {
            super.processMouseWheelEvent(e);
        }
    }

    /**
     * The copy is built with this canvas as source and then given the original source. If the
     * constructor with screen coordinates throws, the shorter one is used.
     */
    private final MouseEvent copyMouseEvent(MouseEvent e, int x, int y) {
        try {
            MouseEvent copy = new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(), x, y,
                    e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(),
                    e.getButton());
            copy.setSource(e.getSource());
            return copy;
        } catch (Throwable t) {
            MouseEvent copy = new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(), x, y,
                    e.getClickCount(), e.isPopupTrigger(), e.getButton());
            copy.setSource(e.getSource());
            return copy;
        }
    }

    /**
     * Unlike copyMouseEvent, the original source goes into the constructor directly, and the
     * scroll type, amount and rotation are kept.
     */
    private final MouseWheelEvent copyWheelEvent(MouseWheelEvent e, int x, int y) {
        try {
            return new MouseWheelEvent((Component) e.getSource(), e.getID(), e.getWhen(),
                    e.getModifiers(), x, y, e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(),
                    e.isPopupTrigger(), e.getScrollType(), e.getScrollAmount(), e.getWheelRotation());
        } catch (Throwable t) {
            return new MouseWheelEvent((Component) e.getSource(), e.getID(), e.getWhen(),
                    e.getModifiers(), x, y, e.getClickCount(), e.isPopupTrigger(), e.getScrollType(),
                    e.getScrollAmount(), e.getWheelRotation());
        }
    }

    public void setStrictBounds(boolean strictBounds) {
        this.strictBounds = strictBounds;
    }

    @Override
    public String getText() {
        // While a raw text item has focus, text and selection pass through unfiltered.
        if (isRawTextEditor()) {
            return super.getText();
        }
        String text = super.getText();
        int caretPosition = getCaretPosition();
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        boolean caretAtStart = caretPosition == selectionStart;
        boolean selectionChanged = false;
        int length = text.length();
        // The selection end is clamped to the text length, and a backwards or empty selection
        // collapses to its end.
        if (selectionEnd > length) {
            selectionEnd = length;
            selectionChanged = true;
        }
        if (selectionStart >= selectionEnd) {
            selectionStart = selectionEnd;
            selectionChanged = true;
        }
        // shift the selection left by the number of filtered characters before it
        Pattern pattern = Pattern.compile(StringTable.get(21024));
        if (selectionStart > 0) {
            Matcher matcher = pattern.matcher(text.substring(0, selectionStart));
            int from = 0;
            // Each match before an index lowers it by one, whatever the match's length, and find
            // resumes after the previous match.
            while (matcher.find(from)) {
                selectionStart--;
                from = matcher.end();
                selectionChanged = true;
            }
        }
        if (selectionEnd > 0) {
            Matcher matcher = pattern.matcher(text.substring(0, selectionEnd));
            int from = 0;
            while (matcher.find(from)) {
                selectionEnd--;
                from = matcher.end();
                selectionChanged = true;
            }
        }
        if (selectionChanged) {
            // When the caret was at the selection start, the mark is placed at the end and the
            // caret moved to the start, so the selection keeps its direction.
            if (caretAtStart) {
                setCaretPosition(selectionEnd);
                moveCaretPosition(selectionStart);
            } else {
                select(selectionStart, selectionEnd);
            }
        }
        return cleanText(text);
    }

    @Override
    public void setText(String text) {
        // Unfiltered text is stored only while a raw text item has focus.
        if (!isRawTextEditor()) {
            text = cleanText(text);
        }
        super.setText(text);
    }

    public String cleanText(String text) {
        if (text == null) {
            return null;
        }
        // A null argument yields null. Otherwise every match of the pattern is removed.
        return text.replaceAll(StringTable.get(21024), "");
    }

    private final boolean isRawTextEditor() {
        // && binds tighter than ||, so this is a TextItem, or an EmbeddedComponent whose component
        // is a RawTextArea.
        return focusedItem instanceof TextItem || focusedItem instanceof EmbeddedComponent
                && ((EmbeddedComponent) focusedItem).getComponent() instanceof RawTextArea;
    }

    /**
     * Fixed-size array with items in [0, count) and null from count onward. It registers labelled
     * items in itemsByName, and detach clears focus and hover for any item that leaves.
     */
    class ItemList {
        private final GraphElement[] items;
        private int count;

        public ItemList(int capacity) {
            items = new GraphElement[capacity];
        }

        /**
         * count is zeroed before the loop, so a list that is iterated during detach callbacks
         * already looks empty.
         */
        public void clearAll() {
            int c = count;
            count = 0;
            for (int i = 0; i < c; i++) {
                GraphElement item = items[i];
                String name = item.getLabel();
                if (name != null) {
                    itemsByName.remove(name);
                }
                items[i] = null;
                this.detach(item);
            }
        }

        /**
         * i is decremented after each removal because removeAt shifts the later items left into
         * slot i.
         */
        final void removeGroup(String groupName) {
            for (int i = 0; i < count; i++) {
                String anchorName = items[i].getAnchorName();
                if (anchorName != null && anchorName.equals(groupName)) {
                    removeAt(i);
                    i--;
                }
            }
        }

        final boolean removeItem(GraphElement item) {
            for (int i = 0; i < count; i++) {
                if (items[i] == item) {
                    removeAt(i);
                    return true;
                }
            }
            return false;
        }

        /**
         * Shifts the tail left by one, nulls the freed last slot so the end marker stays in place,
         * and detaches the removed item.
         */
        private final void removeAt(int index) {
            GraphElement item = items[index];
            if (item.getLabel() != null) {
                itemsByName.remove(item.getLabel());
            }
            if (index < count - 1) {
                System.arraycopy(items, index + 1, items, index, count - 1
                        - index);
            }
            items[count - 1] = null;
            count--;
            detach(item);
        }

        /**
         * An item leaving the list loses focus (stopped first) and hover, is reset if active, and
         * is unlinked from the canvas.
         */
        private final void detach(GraphElement item) {
            if (item == focusedItem) {
                item.onStop();
                focusedItem = null;
            }
            if (hoverItem == item) {
                hoverItem = null;
            }
            if (item.isActive()) {
                item.reset();
            }
            item.setCanvas(null);
        }

        /**
         * Throws when the list is full or the anchor name is not in itemsByName, so an anchor must
         * be inserted, or created as a placeholder, before its children. A label overwrites any
         * earlier map entry under that label without detaching that item.
         */
        public void add(GraphElement item, boolean shouldSort) {
            if (isFull()) {
                throw new RuntimeException(StringTable.get(24099) + count);
            }
            if (item.getAnchorName() != null
                    && !itemsByName.containsKey(item.getAnchorName())) {
                throw new RuntimeException(
                        StringTable.get(24119) + item.getAnchorName() + StringTable.get(24137)
                                + item.getLabel() + StringTable.get(2110));
            }
            items[count++] = item;
            if (shouldSort) {
                sortItems();
            }
            if (item.getLabel() != null) {
                itemsByName.put(item
                        .getLabel(), item);
            }
            item.setCanvas(GraphCanvas.this);
        }

        /**
         * Sorts only the occupied prefix by GraphElement's natural ordering, leaving the null tail
         * untouched.
         */
        private final void sortItems() {
            Arrays.sort(items, 0, count);
        }

        // the last slot stays null so iteration can stop on it
        public boolean isFull() {
            return count == items.length - 1;
        }
    }

    /**
     * Merges the two sorted arrays, taking the next item with the lower z-index and preferring the
     * static item on ties. It stops at the null end markers, and it reads the live arrays, so it
     * sees the shifts that removals make.
     */
    protected class ItemIterator implements Iterator {
        protected final GraphElement[] staticItems;
        protected final GraphElement[] dynamicItems;
        protected GraphElement nextStatic;
        protected GraphElement nextDynamic;
        protected GraphElement lastReturned;
        protected int staticIndex;
        protected int dynamicIndex;

        public ItemIterator(ItemList staticItems, ItemList dynamicItems) {
            this.staticItems = staticItems.items;
            this.dynamicItems = dynamicItems.items;
            // On an empty list, index 0 is already the null end marker, so that side counts as
            // exhausted.
            nextStatic = this.staticItems[staticIndex];
            nextDynamic = this.dynamicItems[dynamicIndex];
        }

        /**
         * removeItem shifts the array left one place, so the matching index goes back one. For
         * example, after returning the item at k the index is k+1; after removal it is k, and the
         * cached next item is the one now at k, so the next take reads k+1 correctly.
         */
        public void remove() {
            if (lastReturned != null) {
                boolean removed = removeItem(lastReturned);
                if (removed) {
                    advance(lastReturned.isLocked());
                }
                lastReturned = null;
            }
        }

        private final void advance(boolean dynamic) {
            if (dynamic) {
                dynamicIndex--;
            } else {
                staticIndex--;
            }
        }

        public boolean hasNext() {
            return nextStatic != null || nextDynamic != null;
        }

        /**
         * When both sides have an item, equal z-indexes go to the static one.
         */
        public GraphElement next() {
            if (nextDynamic == null) {
                return takeStatic();
            } else if (nextStatic == null) {
                return takeDynamic();
            }
            return nextStatic.getZIndex() <= nextDynamic.getZIndex() ? takeStatic()
                    : takeDynamic();
        }

        protected GraphElement takeStatic() {
            GraphElement item = this.nextStatic;
            if (item != null) {
                this.nextStatic = staticItems[++staticIndex];
            }
            lastReturned = item;
            return item;
        }

        protected GraphElement takeDynamic() {
            GraphElement item = this.nextDynamic;
            if (item != null) {
                this.nextDynamic = dynamicItems[++dynamicIndex];
            }
            lastReturned = item;
            return item;
        }
    }

    public static class MouseWheelFilter implements ItemFilter {
        public boolean accepts(Object item) {
            if (item instanceof GraphElement) {
                return ((GraphElement) item).getListener() instanceof MouseWheelListener;
            }
            return false;
        }
    }

    /**
     * Accepts items that have a value or a listener; anything that is not a GraphElement is
     * rejected.
     */
    public static class InteractiveFilter implements ItemFilter {
        public boolean accepts(Object item) {
            if (item instanceof GraphElement) {
                return ((GraphElement) item).hasValue()
                        || ((GraphElement) item).getListener() != null;
            }
            return false;
        }
    }

    /**
     * Tracks two weak maps from image to generation and answers the toolkit's imageUpdate calls.
     * cacheImage stamps an image with nextGen in both maps. swapCaches rotates the maps and the
     * generations once per frame, so an image that is not touched again eventually stops passing
     * the generation test.
     */
    public class ImageObserverHub implements ImageObserver,
            ImageObserverSource {
        private final List observers = new ArrayList();
        private volatile Map currentCache = Collections
                .synchronizedMap(new WeakHashMap());
        private volatile Map nextCache = Collections
                .synchronizedMap(new WeakHashMap());
        private Integer currentGen = new Integer(1);
        private Integer nextGen = new Integer(2);

        public void cacheImage(Image image) {
            if (image != null) {
                nextCache.put(image, nextGen);
                currentCache.put(image, nextGen);
            }
        }

        public void cacheLayerImages(Icon layer) {
            if (layer != null) {
                cacheImage(layer.getImage());
            }
        }

        /**
         * After the swap, currentGen takes the old nextGen and nextGen moves one past it. Layer
         * images are stamped again so they stay current.
         */
        public void swapCaches() {
            Map oldCache = currentCache;
            currentCache = nextCache;
            clearCache(oldCache);
            nextCache = oldCache;
            for (Iterator iLayer = layers.iterator(); iLayer.hasNext();) {
                Icon layer = (Icon) iLayer.next();
                cacheLayerImages(layer);
            }
            this.currentGen = nextGen;
            this.nextGen = new Integer(currentGen.intValue() + 1);
        }

        private final void clearCache(Map cache) {
        }

        /**
         * Returns false, ending updates for this image, when the display component is hidden or
         * not paintable, or when the image reported an error or abort. A new frame or a complete
         * image triggers a repaint, and registered observers are forwarded the call.
         */
        public boolean imageUpdate(Image img, int infoflags, int x, int y,
                int width, int height) {
            Component c = getDisplayComponent();
            if (!c.isShowing() || !FontFactory.isPaintable(c)) {
                return false;
            }
            if ((infoflags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0) {
                return false;
            }
            if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
                repaint();
            }
            try {
                // The list is a plain ArrayList that removeObserver can shrink during this loop;
                // an out-of-range read is printed and the loop abandoned.
                for (int i = 0; i < observers.size(); i++) {
                    ImageObserver observer = (ImageObserver) observers.get(i);
                    observer.imageUpdate(img, infoflags, x, y, width, height);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // Updates continue only for images stamped within the last two generations. With
            // currentGen 10, a stamp of 8 passes and a stamp of 7 or a missing entry fails.
            Integer gen = (Integer) currentCache.get(img);
            return gen != null && gen.intValue() >= currentGen.intValue() - 2;
        }

        public void addObserver(ImageObserver observer) {
            observers.add(observer);
        }

        public void removeObserver(ImageObserver observer) {
            observers.remove(observer);
        }

        public ImageObserver observeImage(Image img) {
            cacheImage(img);
            return this;
        }

        public ImageObserver observeLayer(Icon layer) {
            cacheImage(layer.getImage());
            return this;
        }
    }

    private static class DataFilter implements ItemFilter {
        private final Object value;

        public DataFilter(Object value) {
            this.value = value;
        }

        /**
         * A null value matches items whose data is null; otherwise equals decides.
         */
        public boolean accepts(Object item) {
            if (item instanceof GraphElement) {
                Object data = ((GraphElement) item).getData();
                return data == value
                        || (value != null && value.equals(data));
            }
            return false;
        }
    }

    public boolean isDebugOverlay() {
        return debugOverlay;
    }

    public void setDebugOverlay(boolean debugOverlay) {
        this.debugOverlay = debugOverlay;
    }

    /**
     * Moves the siblings of the item that lie below it by delta and,
     * if requested, the item itself by half of delta.
     */
    public void shiftItemsBelow(GraphElement item, int delta, boolean includeItem,
            boolean moveItem) {
        // Positions come from each item's last effect, so they are target positions rather than
        // where the items are drawn now.
        int y = item.lastEffect().y;
        // With includeItem the limit is 2 px above the item's top edge, so the item itself counts
        // as below; otherwise the limit is its bottom edge. For example, y 100 and height 40 give
        // limit 78 with includeItem and 120 without.
        int limit = includeItem ? y - item.getHeight() / 2 - 2 : y + item.getHeight() / 2;
        for (Iterator it = findByGroupExact(item.getAnchorName()).iterator(); it.hasNext();) {
            GraphElement sibling = (GraphElement) it.next();
            Tween tween = sibling.lastEffect();
            // A sibling moves when its top edge, its centre minus half its height, is past the
            // limit. At y 150 and height 40 the top edge is 130, which is past 120.
            if (tween.y - sibling.getHeight() / 2 > limit) {
                sibling.addEffect(new PositionTween(Integer.MAX_VALUE, tween.y + delta));
            }
        }
        if (moveItem) {
            item.addEffect(new PositionTween(Integer.MAX_VALUE, y + delta / 2));
        }
    }

    public void setInteractiveMode(boolean interactiveMode) {
        this.interactiveMode = interactiveMode;
    }

    public ItemFilter getDefaultFilter() {
        return defaultFilter;
    }

    /**
     * The offscreen image is used only when there is no buffer canvas, and only in interactive
     * mode or with scaleToParent.
     */
    public boolean usesBuffer() {
        return bufferCanvas == null && (interactiveMode || scaleToParent);
    }

    public void setWheelFilter(ItemFilter wheelFilter) {
        this.wheelFilter = wheelFilter;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    /** The layer order among stacked canvases (EventSource); 0 unless set. */
    public int getValue() {
        return layerOrder;
    }

    public void setValue(int layerOrder) {
        this.layerOrder = layerOrder;
    }

    /**
     * Mouse events are accepted over any item, and anywhere while a button is held, so a drag that
     * leaves every item keeps reaching this canvas.
     */
    public boolean accepts(AWTEvent e) {
        if (e instanceof MouseEvent) {
            MouseEvent logical = this.toLogicalMouse((MouseEvent) e);
            return hasItemAt(logical.getX(), logical.getY()) || buttonDown;
        }
        return false;
    }

    public boolean isMouseInside() {
        return mouseInside;
    }

    /**
     * Placeholders stay in itemsByName because clearAll clears only the lists. The key listener is
     * removed before the field is set to null.
     */
    public void dispose() {
        clearAll();
        removeKeyListener(closeKeyListener);
        closeKeyListener = null;
        painters.clear();
        treeListeners.clear();
        actionListeners.clear();
        hitItems.clear();
        delegateComponent = null;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * getParent returns this when the canvas has no Swing parent. paintScene uses it for the
     * stretched size in scaleToParent mode.
     */
    Container fallbackParent;

    public void setFallbackParent(Container container) {
        this.fallbackParent = container;
    }

    @Override
    public Container getParent() {
        Container parent = super.getParent();
        return parent != null ? parent : fallbackParent;
    }

    /**
     * Synchronized map; putProperty with a null value removes the key rather than storing null.
     */
    private final Map properties = Collections.synchronizedMap(new HashMap());

    public void putProperty(String key, Object value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void requestPaint() {
        resizePending = true;
        repaint();
    }

    /**
     * The resize event is posted so it runs after the current layout pass. If posting throws, it
     * is dispatched at once instead.
     */
    @Override
    public void doLayout() {
        super.doLayout();
        try {
            FontFactory.toolkit().getSystemEventQueue().postEvent(
                    new ComponentEvent(this, ComponentEvent.COMPONENT_RESIZED));
        } catch (Exception e) {
            this.dispatchEvent(new ComponentEvent(this, ComponentEvent.COMPONENT_RESIZED));
        }
    }

    /**
     * Creates the child Canvas once. It forwards its mouse events to this canvas and follows its
     * size through a resize listener. From then on usesBuffer() is false and paint() draws through
     * the Canvas's BufferStrategy.
     */
    public Component ensureBufferCanvas() {
        if (bufferCanvas == null) {
            final GraphCanvas host = this;
            bufferCanvas = new Canvas();
            bufferCanvas.setFocusable(false);
            bufferCanvas.addMouseListener(this);
            bufferCanvas.addMouseMotionListener(this);
            bufferCanvas.addMouseWheelListener(this);
            bufferCanvas.setFocusTraversalKeysEnabled(false);
            this.add(bufferCanvas);
            bufferCanvas.setSize(host.getSize());
            host.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    bufferCanvas.setSize(host.getSize());
                }
            });
            this.setOpaque(true);
        }
        return bufferCanvas;
    }

    /**
     * Driven by FontFactory.renderMode rather than the argument: 3 turns on Swing double
     * buffering, 1 turns on interactive offscreen buffering, and 2 adds the buffer canvas.
     */
    public void configureBuffering(int acceleratorMode) {
        this.setDoubleBuffered(FontFactory.renderMode == 3);
        this.setInteractiveMode(FontFactory.renderMode == 1);
        if (FontFactory.renderMode == 2) {
            ensureBufferCanvas();
        }
        this.setBackground(Color.WHITE);
    }

    private GraphElement savedFocus;

    /**
     * Restores the item remembered when focus was lost, unless another item was focused meanwhile.
     * It passes false because the component already holds focus.
     */
    public void focusGained(FocusEvent e) {
        if (savedFocus != null && focusedItem == null) {
            setFocusedItem(savedFocus, false);
        }
        savedFocus = null;
    }

    /**
     * Remembers the focused item and stops it, so focusGained can start it again.
     */
    public void focusLost(FocusEvent e) {
        savedFocus = focusedItem;
        blurFocused();
    }

    public void setRenderHook(RenderHook renderHook) {
        this.renderHook = renderHook;
    }

    public int getCursorId() {
        return cursorId;
    }

    public void setCursorId(int id) {
        this.cursorId = id;
    }

    public static class ComponentFilter implements ItemFilter {
        Component c;

        /**
         * The constructor is private, so only code inside this class can build a filter for a
         * given component.
         */
        private ComponentFilter(Component c) {
            this.c = c;
        }

        public boolean accepts(Object item) {
            if (item instanceof EmbeddedComponent) {
                return ((EmbeddedComponent) item).getComponent() == c;
            } else if (item instanceof EmbeddedView) {
                return ((EmbeddedView) item).getControl() == c;
            } else {
                return false;
            }
        }
    }

    public boolean isFocusedComponent(Component component) {
        if (focusedItem instanceof EmbeddedComponent) {
            return ((EmbeddedComponent) focusedItem).getComponent() == component;
        } else if (focusedItem instanceof EmbeddedView) {
            return ((EmbeddedView) focusedItem).getControl() == component;
        }
        return false;
    }

    public Component getDisplayComponent() {
        return delegateComponent != null ? delegateComponent : this;
    }

    public void setDelegateComponent(Component component) {
        this.delegateComponent = component;
    }

    /**
     * Returns the primary-effect position of the first matching item in ascending z order, or null
     * when no item wraps the component.
     */
    public Point getComponentLocation(Component c) {
        Vector v = pickAll(new ComponentFilter(c));
        if (v.isEmpty()) {
            return null;
        }
        Tween tween = ((GraphElement) v.get(0)).getPrimaryEffect();
        return new Point(tween.x, tween.y);
    }

    public void setLayerByName(String layerName) {
        // A non-null name needs a session, which builds the layer from a fixed prefix plus the
        // name; null clears the layer.
        this.layer = layerName == null ? null
                : session.createLayer(StringTable.get(5431)
                        + layerName, this);
    }

    public Icon getLayer() {
        return layer;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    private final void notifyAdded(GraphElement item) {
        // Iterates a snapshot array, so listeners added during the loop are not called until the
        // next event.
        TreeListener[] listeners = (TreeListener[]) treeListeners
                .toArray(new TreeListener[0]);
        for (TreeListener treeListener : listeners) {
            if (treeListener != null) {
                treeListener.added(item);
            }
        }
    }

    private final void notifyRemoved(GraphElement item) {
        TreeListener[] listeners = (TreeListener[]) treeListeners
                .toArray(new TreeListener[0]);
        for (TreeListener treeListener : listeners) {
            if (treeListener != null) {
                treeListener.removed(item);
            }
        }
    }

    public void addTreeListener(TreeListener treeListener) {
        treeListeners.add(treeListener);
    }

    public void addPaintHook(Painter painterHook) {
        this.painters.add(painterHook);
    }

    public void setDragThreshold(int dragThreshold) {
        this.dragThreshold = dragThreshold;
    }
}
