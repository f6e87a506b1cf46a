/*
 * Forwards nearly every GraphElement behaviour to a wrapped target: effects, animation state,
 * geometry and hit tests, canvas membership, z-order, cursor, locking, listeners, and identity
 * through equals, hashCode, compareTo and toString. Its own draw paints nothing. Because identity
 * and ordering come from the target, collections and sorts treat the wrapper like the target.
 * reset is the one call that also runs the inherited logic on the wrapper itself.
 */
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Set;

import javax.swing.event.ChangeListener;

/**
 * A wrapper that delegates to a target element and paints nothing.
 */
public class LayoutPanel extends GraphElement {

	/**
	 * Every forwarding method dereferences this field, so a null target makes each of those calls
	 * throw NullPointerException.
	 */
	protected final GraphElement target;

	public LayoutPanel(final int z, final GraphElement target) {
		super(z);
		this.target = target;
	}

	/** @see GraphElement#draw(PaintContext)*/
	@Override
	public void draw(PaintContext host) {
		// Draws nothing for the wrapper, even though its size, bounds and hit tests are all
		// reported from the target.
		return;
	}

  @Override
  public void addEffect(final Tween effect) {
	  target.addEffect(effect);
  }

  @Override
  public float finish() {
	return target.finish();
  }

  @Override
  public float advance(final boolean enableFrames) {
	return target.advance(enableFrames);
  }

  @Override
  public int compareTo(final Object o) {
	// Orders the wrapper exactly as the target would be ordered against o.
	return target.compareTo(o);
  }

  @Override
  public boolean containsPoint(final int x0, final int y0) {
	return target.containsPoint(x0, y0);
  }

  @Override
  public void dispatchMouse(final MouseEvent e) {
	target.dispatchMouse(e);
  }

  @Override
  public Point2D toLocalPoint(final int globalX, final int globalY) {
	// Converts coordinates in the target's space, so local points match the target's position, not
	// any state kept by the wrapper.
	return target.toLocalPoint(globalX, globalY);
  }

  @Override
  public void reset() {
	// Clears the wrapper's own inherited state first, then the target's; the other methods touch
	// only the target.
	super.reset();
	target.reset();
  }

  @Override
  public boolean equals(final Object obj) {
	// equals and hashCode both come from the target, so hash-based collections see the two methods
	// agree with each other; the wrapper also equals itself.
	return obj == this || target.equals(obj);
  }

  @Override
  public void collectNodes(final Set col) {
	target.collectNodes(col);
  }

  @Override
  public Point2D getCenter() {
	return target.getCenter();
  }

  @Override
  public Object getData() {
	return target.getData();
  }

  @Override
  public String getAnchorName() {
	return target.getAnchorName();
  }

  @Override
  public int getHeight() {
	// The width and height reported for layout are the target's, so measuring the wrapper measures
	// the target.
	return target.getHeight();
  }

  @Override
  public String getLabel() {
	return target.getLabel();
  }

  @Override
  public Cursor getCursor() {
	return target.getCursor();
  }

  @Override
  public GraphCanvas getCanvas() {
	return target.getCanvas();
  }

  @Override
  public GraphElement getParentItem() {
	return target.getParentItem();
  }

  @Override
  public int getWidth() {
	return target.getWidth();
  }

  @Override
  public int getZIndex() {
	return target.getZIndex();
  }

 @Override
 public void onStart() {
 	target.onStart();
 }

 @Override
 public boolean hasValue() {
 	return target.hasValue();
 }

 @Override
 public int hashCode() {
 	return target.hashCode();
 }

 @Override
 public boolean isSelectable() {
 	return target.isSelectable();
 }

 @Override
 public boolean isAnimating() {
 	return target.isAnimating();
 }

 @Override
 public boolean hasData() {
 	return target.hasData();
 }

 @Override
 public boolean hitTest(final Point2D point) {
 	return target.hitTest(point);
 }

 @Override
 public boolean withinBounds(final Point2D point) {
 	return target.withinBounds(point);
 }

 @Override
 public boolean containsShape(final Point2D point) {
 	return target.containsShape(point);
 }

 @Override
 public boolean shouldRender(final PaintContext host) {
 	return target.shouldRender(host);
 }

 @Override
 public boolean isAtPointer(final PaintContext host) {
 	return target.isAtPointer(host);
 }

 @Override
 public boolean hasEffects() {
 	return target.hasEffects();
 }

 @Override
 public boolean isLocked() {
 	return target.isLocked();
 }

 @Override
 public Tween lastEffect() {
 	return target.lastEffect();
 }

 @Override
 public void onStop() {
 	target.onStop();
 }

 @Override
 public boolean isRemoving() {
 	return target.isRemoving();
 }

 @Override
 public void repaintCanvas() {
 	target.repaintCanvas();
 }

 @Override
 public void setChangeListener(final ChangeListener listener) {
 	target.setChangeListener(listener);
 }

 @Override
 public void setAnchorName(final String anchorName) {
 	target.setAnchorName(anchorName);
 }

 @Override
 public void setSelectable(final boolean b) {
 	target.setSelectable(b);
 }

 @Override
 public void setCursor(final Cursor cursor) {
 	target.setCursor(cursor);
 }

 @Override
 public void setCanvas(final GraphCanvas group) {
 	// Only the target joins the canvas; getCanvas reads it back from the target as well.
 	target.setCanvas(group);
 }

 @Override
 public void attachTo(final GraphElement element, final Tween effect) {
 	target.attachTo(element, effect);
 }

 @Override
 public void attachTo(final GraphElement element) {
 	target.attachTo(element);
 }

 @Override
 public void setZIndex(final int index) {
 	target.setZIndex(index);
 }

 @Override
 public void setLocked(final boolean lock) {
 	target.setLocked(lock);
 }

 @Override
 public void syncFirstEffect() {
 	target.syncFirstEffect();
 }

 @Override
 public String toString() {
 	return target.toString();
 }

  @Override
  public boolean commitZIndex() {
  	return target.commitZIndex();
  }

  @Override
  public boolean isInteractive() {
  	return target.isInteractive();
  }

}
