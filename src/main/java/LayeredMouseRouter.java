/*
 * Receives every mouse, motion and wheel event on itself and, through route, hands each one to the
 * first layer that accepts it or else to the host, adding synthetic enter and exit events whenever
 * the target changes. The chosen target is kept in captured, which the layer methods reset and
 * getCursor consults. During a drag the captured target gets every event until a release, after
 * which routing resumes with a synthetic move. Size, visibility and hit tests come from the host.
 */
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Routes mouse events received for the host panel to the topmost layer that
 * accepts them, falling back to the host itself. The layer that last received
 * an event is remembered so that it gets exit notifications when another
 * target takes over, and keeps receiving events while a drag is in progress.
 */
public class LayeredMouseRouter extends Component implements MouseMotionListener, MouseListener, MouseWheelListener {
  private static final long serialVersionUID = 3097815766777971608L;
  private final Host host;
  /**
   * Sorted by addLayer in reverse ComponentOrderComparator order, and copy-on-write so route can
   * iterate it without taking lock.
   */
  private final List layers = new CopyOnWriteArrayList();
  private Object lock = new Object();
  private volatile EventFilter captured = null;
  private boolean dragging = false;
  
  public LayeredMouseRouter(Host host)
  {
     super();
     this.host = host;
	 setFocusable(false);
	 addMouseListener( this );
	 addMouseMotionListener( this );
	 addMouseWheelListener( this );
	 return;
  }
  
  public void route( AWTEvent event ) {
  	try {
		EventFilter current = captured;
		// An exit goes only to the captured target, and clearing captured makes the next event
		// count as an arrival that produces an enter; with nothing captured the exit is dropped.
		// During a drag the target stays captured until the release.
		if ( event.getID() == MouseEvent.MOUSE_EXITED ) {
			if ( current != null ) {
				event.setSource( current );
				current.dispatchEvent( event );
				if ( !dragging ) captured = null;
			}
			return;
			
		}
		
		if ( current != null && ( event.getID() == MouseEvent.MOUSE_DRAGGED || dragging ) ) {
			// the captured layer keeps receiving events until the drag ends
			event.setSource( current );
			current.dispatchEvent( event );
			
			// Anything but a release keeps the drag going, so presses and moves during a drag also
			// stay with the captured target.
			dragging = event.getID() != MouseEvent.MOUSE_RELEASED;
			if ( dragging ) return;
			
			// after the release, route a move so the target under the mouse is updated
			event = retarget( ( MouseEvent ) event, null, MouseEvent.MOUSE_MOVED );
		}
		
		EventFilter target = host;
		
		// Each layer sees the event with itself as source when asked; the first acceptance wins
		// and hides later layers at the same point.
		for ( Iterator i = layers.iterator(); i.hasNext(); ) {
			EventFilter layer = ( EventFilter ) i.next();
			event.setSource( layer );
			if ( !layer.accepts( event ) ) continue;
			
			target = layer;
			break;
			
		}
		
		// Wheel events are MouseEvents too. The order of delivery is enter on the new target, then
		// the event itself, then exit on the old target.
		if ( event instanceof MouseEvent && target != current ) {
			// notify the new target of the arrival
			target.dispatchEvent( retarget( ( MouseEvent ) event, target, MouseEvent.MOUSE_ENTERED ) );
		}
		
		
		event.setSource( target );
		target.dispatchEvent( event );
		
		
		if ( event instanceof MouseEvent && target != current ) {
			// notify the previous target of the departure
			if ( current != null ) current.dispatchEvent( retarget( ( MouseEvent ) event, current, MouseEvent.MOUSE_EXITED ) );
		}
				
		captured = target;
		}
		
		finally {
			// Press, release and click are announced with the event as the new value; a release
			// that ends a captured drag has already been replaced by the synthetic move, so it is
			// not announced.
			if ( ( event.getID() == MouseEvent.MOUSE_CLICKED || event.getID() == MouseEvent.MOUSE_RELEASED || event.getID() == MouseEvent.MOUSE_PRESSED ) ) DebugStats.changeSupport.firePropertyChange( StringTable.get( 5437 ) , null, event );
		}
		
		
	   	return;
	}
  
  private final MouseEvent retarget(MouseEvent event, Object source, int type) {
  	MouseEvent conversion;
  	// MouseEvent needs a Component source when built, so this router is used and then swapped for
  	// the requested source.
  	try {
  		conversion = new MouseEvent( this, type, event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getXOnScreen(), event.getYOnScreen(), event.getClickCount(), event.isPopupTrigger(), event.getButton() );
	} catch ( Exception e ) {
		// fall back to the constructor without screen coordinates
		conversion = new MouseEvent( this, type, event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getClickCount(), event.isPopupTrigger(), event.getButton() );
	}
	conversion.setSource( source );
	return conversion;
	
  }
  
  	public void mouseClicked( MouseEvent event ) {
  		route( event );
  		return;
  	}

	public void mousePressed( MouseEvent event ) {
		route( event );
		return;
	}

	public void mouseReleased( MouseEvent event ) {
		route( event );
		return;
	}
	
	public void mouseEntered( MouseEvent event ) {
		route( event );
		return;
	}
	
	public void mouseExited( MouseEvent event ) {
		route( event );
		return;
	}
	
	public void mouseDragged( MouseEvent event ) {
		route( event );
		return;
	}
	
	public void mouseMoved( MouseEvent event ) {
		route( event );
		return;
	}
	
	public void mouseWheelMoved( MouseWheelEvent wheel ) {
		route( wheel );
		return;
	}
	
	// geometry and visibility follow the host panel
	@Override
	public int getWidth() {
		return host.getWidth();
	}
	
	@Override
	public int getHeight() {
		return host.getHeight();
	}
	
	@Override
	public Dimension getSize() {
		return host.getSize();
	}
	
	@Override
	public Dimension getSize( Dimension rv ) {
		return host.getSize( rv );
	}
	
	@Override
	public boolean isVisible() {
		return host.isVisible();
	}
	
	@Override
	public boolean contains( int x, int y ) {
		return host.contains( x, y );
	}
	
	@Override
	public boolean contains( Point p ) {
		return host.contains( p );
	}
	
	public void addLayer( EventFilter layer ) {
		synchronized( lock ) {
			// A negative result encodes the insertion point as -pos - 1, so -3 inserts at index 2;
			// a non-negative result means a layer comparing equal is present, and the new layer is
			// not added.
			int pos = Collections.binarySearch( layers, layer, Collections.reverseOrder( new ComponentOrderComparator() ) );
			if ( pos < 0 ) layers.add( -pos - 1, layer );
		}
	    return;
	}
	
	public void removeLayer( EventFilter layer ) {
		synchronized( lock ) {
			layers.remove( layer );
			// The removed layer gets no exit event; it just stops being captured, and its drag ends.
			if ( captured == layer ) { captured = null; dragging = false; }
		}
		return;
	}
	
	public void clearLayers() {
		synchronized( lock ) {
			layers.clear();
			captured = null;
			dragging = false;
		}
		return;
	}
	
	@Override
	public Cursor getCursor() {
		EventFilter captured = this.captured;
		// Only a captured GraphCanvas supplies its own cursor; otherwise the host's cursor
		// component decides.
		if ( captured instanceof GraphCanvas ) return (( GraphCanvas ) captured).getCursor();
		else return host.getCanvas().getCursor();
		
	}
	
	public List getLayers() {
		// The live list is returned, so changes made through it bypass the ordering and the lock.
		return layers;
	}
	
}
