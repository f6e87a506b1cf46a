/*
 * Receives every mouse event on a canvas and routes it to the first candidate target that accepts
 * it, falling back to the owning host. The last receiver is kept as the captured target, together
 * with a drag flag. Drags stay with that target until release. When the receiver changes, the new
 * target gets a synthetic entered event and the old one an exited event. Size, visibility and hit
 * tests are delegated to the owner, and the cursor comes from the captured target.
 */
import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MouseRoutingCanvas extends Canvas implements MouseListener, MouseMotionListener, MouseWheelListener {

	private static final long serialVersionUID = 3097815766777971608L;

	private final Host owner;

    /**
     * Thread-safe list of candidate event targets, checked in order.
     */
    private final List targets = new CopyOnWriteArrayList();

    private Object lock = new Object();

    /**
     * Target that received the last routed event. It keeps receiving events during a drag, and
     * getCursor reads it.
     */
    private volatile EventFilter capturedTarget = null;
    /**
     * True from a drag until the next release, so every event in between goes to the captured
     * target.
     */
    private boolean dragging;

    public MouseRoutingCanvas(Host owner) {
    	this.owner = owner;
    	setFocusable(false);
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
    }

    /**
     * Determines which target this event is intended for, and dispatches
     * the event to it, sending entered/exited events when the target changes.
     */
    public void routeEvent(AWTEvent evt) {
    	// Reads the volatile field once, so the whole routing decision uses one consistent target.
    	EventFilter capturedTarget = this.capturedTarget;
    	if (evt.getID() == MouseEvent.MOUSE_EXITED) {
    		// forward the exit to the current target and release it, unless a drag holds it
    		if (capturedTarget != null) {
        		evt.setSource(capturedTarget);
        		capturedTarget.dispatchEvent(evt);
        		if (!dragging)
        			this.capturedTarget = null;
    		}
    		return;
    	}
    	// A drag, or any event while a drag is held, bypasses hit testing and goes straight to the
    	// captured target.
    	if (capturedTarget != null && (evt.getID() == MouseEvent.MOUSE_DRAGGED || dragging)) {
    		evt.setSource(capturedTarget);
    		capturedTarget.dispatchEvent(evt);
    		// Only a release ends the drag. After it, the event is re-routed below as a move, so
    		// the target under the pointer can take over with entered and exited events.
    		dragging = evt.getID() != MouseEvent.MOUSE_RELEASED;
    		if (dragging) {
    			// drag still in progress, keep the event on the captured target
    			return;
    		}
    		evt = copyMouseEvent((MouseEvent) evt, null, MouseEvent.MOUSE_MOVED);
    	}

		// The host receives the event when no candidate accepts it.
		EventFilter dispatchTarget = owner;
		// find target for the event
		for (EventFilter candidateTarget : (List<EventFilter>) targets) {
			// The source is set before accepts, so each candidate sees itself as the event source.
			evt.setSource(candidateTarget);
			if (candidateTarget.accepts(evt)) {
				dispatchTarget = candidateTarget;
				break;
			}
		}
		// When the receiver changes, the new one gets ENTERED before the event and the old one
		// gets EXITED after it. On the first event the old target is null, so only ENTERED is
		// sent.
		if (evt instanceof MouseEvent && dispatchTarget != capturedTarget) {
			dispatchTarget.dispatchEvent(copyMouseEvent((MouseEvent) evt, dispatchTarget, MouseEvent.MOUSE_ENTERED));
		}
		evt.setSource(dispatchTarget);
		dispatchTarget.dispatchEvent(evt);
		if (evt instanceof MouseEvent && dispatchTarget != capturedTarget && capturedTarget != null)
		{
			capturedTarget.dispatchEvent(copyMouseEvent((MouseEvent) evt, capturedTarget, MouseEvent.MOUSE_EXITED));
		}
		this.capturedTarget = dispatchTarget;
    }

    private final MouseEvent copyMouseEvent(MouseEvent me, Object src, int type) {
    	MouseEvent copy;
    	// Copies are built with this canvas as their source and then given the requested source.
    	// The screen-coordinate constructor is tried first.
    	try {
    		copy = new MouseEvent(this, type, me.getWhen(), me.getModifiers(), me.getX(), me.getY(), me.getXOnScreen(), me.getYOnScreen(), me.getClickCount(), me.isPopupTrigger(), me.getButton());
    	} catch (Exception e) {
    		// fallback without screen coordinates
    		copy = new MouseEvent(this, type, me.getWhen(), me.getModifiers(), me.getX(), me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton());
    	}

    	copy.setSource(src);
    	return copy;
    }

    public void mouseClicked(MouseEvent me) {
    	routeEvent(me);
    }
    public void mousePressed(MouseEvent me) {
    	routeEvent(me);
    }
    public void mouseReleased(MouseEvent me) {
    	routeEvent(me);
    }
    public void mouseEntered(MouseEvent me) {
    	routeEvent(me);
    }
    public void mouseExited(MouseEvent me) {
    	routeEvent(me);
    }
    public void mouseDragged(MouseEvent me) {
    	routeEvent(me);
    }
    public void mouseMoved(MouseEvent me) {
    	routeEvent(me);
    }
    public void mouseWheelMoved(MouseWheelEvent mwe) {
    	routeEvent(mwe);
    }

    /**
     * Dimensions, visibility and containment all come from the owner, so the canvas acts as if it
     * exactly covers the owner.
     */
    @Override
    public int getWidth() {
        return owner.getWidth();
    }

    @Override
    public int getHeight() {
        return owner.getHeight();
    }

    @Override
    public Dimension getSize() {
        return owner.getSize();
    }

    @Override
    public Dimension getSize(Dimension d) {
        return owner.getSize(d);
    }

    @Override
    public boolean isVisible() {
        return owner.isVisible();
    }

    @Override
    public boolean contains(int x, int y) {
        return owner.contains(x, y);
    }

    @Override
    public boolean contains(Point p) {
        return owner.contains(p);
    }

    @Override
    public Cursor getCursor() {
		// Uses the cursor of a captured GraphCanvas, otherwise the owner canvas's cursor.
		EventFilter captured = capturedTarget;
		if (captured instanceof GraphCanvas)
	        return ((GraphCanvas) captured).getCursor();
		else
			return owner.getCanvas().getCursor();
    }

}
