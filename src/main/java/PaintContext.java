/*
 * Wraps one Graphics2D for a drawing pass and keeps a mirror of its transform, alpha and clip, so
 * state can be saved and restored without reading it back from the graphics. Each save level uses
 * three slots of a fixed array: transform, alpha and clip. pushState and popState manage these
 * levels as a stack that starts above level 2. It also carries per-frame data: the frame time, the
 * pointer position, whether a button is down, a read-only attribute map, an override map that
 * setAttribute writes to, a cursor choice, a dirty flag and the current child list.
 */
import java.awt.AlphaComposite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class PaintContext {

	private final Graphics2D g;
	private final long frameTime;
	private float alpha;
	private final Object[] stack;
	private final int mouseX;
	private final int mouseY;
	private final boolean buttonDown;
	private final Map attributes;
	private final Map overrides;

	private final GraphCanvas.ImageObserverHub host;
	private final Shape baseClip;
	private final AffineTransform baseTransform;
	private final Stroke stroke;
	/**
	 * Starting at 2 leaves levels 0 to 2 for direct saveState calls. With 24 slots, the top level
	 * is 7, so at most five pushState calls may be open at once.
	 */
	private int stackPtr=2;
	private Rectangle bounds;
	private final Rectangle deviceBounds = new Rectangle();
	private boolean dirty;
	private boolean clipModified;
	private final AffineTransform tx;
	private Shape clip;
	private Cursor cursor;
	private final boolean debug;
	private Vector children;

	public PaintContext(Graphics2D g, GraphCanvas.ImageObserverHub parent, long frameTime){
		this(g, parent,0,0,false, frameTime, null, false);
	}
	
	public PaintContext(Graphics2D g, GraphCanvas.ImageObserverHub parent, int mouseX, int mouseY, boolean buttonDown,
			long frameTime, Map attributes, boolean debug) {
		this.g=g; //primary object, is read and modified immediately
		this.host = parent;
		this.mouseX=mouseX;
		this.mouseY=mouseY;
		this.buttonDown=buttonDown;
		this.frameTime=frameTime;
		this.attributes=attributes;
		this.debug=debug;
		stack=new Object[24];
		alpha=1;
		overrides = new HashMap();
		cursor=Cursor.getDefaultCursor();
		baseTransform= g.getTransform();
		this.baseClip=g.getClip();
		// Graphics2D.getTransform returns a copy, so tx is a separate object that every translate,
		// rotate and scale call updates together with g.
		tx =baseTransform; //keeps track of all transformations
		clip=null; // keeps track of all clip assignments
		stroke = g.getStroke();
		
		applyRenderingHints();
	}

	public void clipTo(Rectangle bounds) {
		this.bounds= bounds;
	}

	private final void applyRenderingHints() {
		if(this.debug) {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		} else {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		}
	}

	public void saveState(int level) {
		// After the first save at a level, the saved AffineTransform object is reused for that
		// level instead of a new one being allocated.
		stack[level*3] = copyTransform(tx, (AffineTransform) stack[level*3]);
		stack[level*3+1] = new Float(alpha);
		stack[ level*3+2]= g.getClip();
	}

	public void restoreState(int level) {
		
		tx.setTransform((AffineTransform) stack[level*3]);
		alpha = ((Float)stack[level*3+1]).floatValue();
		clip =(Shape) stack[level*3+2];
		g.setTransform(tx);
		
		// The clip is reapplied only if setClip has been used; restoring a saved null clip returns
		// to the construction-time clip and resets the flag.
		if(clipModified) {
			if(clip==null) {
				clipModified=false;
				g.setClip(baseClip);
			} else g.setClip(clip);
		}
		// The stroke always goes back to the one captured at construction, whatever it was when
		// the state was saved.
		g.setStroke(stroke);
		applyComposite();
	}
	
	public int pushState() {
		stackPtr++;
		saveState(stackPtr);
		return stackPtr;
	}

	public void popState() {
		// Each popState must match an earlier pushState, because it restores the level at stackPtr
		// before decrementing.
		restoreState(stackPtr);
		stackPtr--;
	}

	private final Object copyTransform(AffineTransform current, AffineTransform output) {
		if(output==null) return new AffineTransform(current);
		else { output.setTransform(current); return output; }	
	}
	
	public Graphics2D getGraphics() {
		return this.g;
	}
	

	public long getFrameTime() {
		return frameTime;
	}
	
	public void setBufferOffset(int x, int y) {
		tx.translate(x, y);
		g.translate(x,y);
	}

	public void setOffset(double x, double y) {
		tx.translate(x, y);
		g.translate(x,y);
	}

	/**
	 * NaN and zero angles leave both transforms untouched.
	 */
	public void rotate(float rotate, int x, int y) {
		if(Float.isNaN(rotate))
			return;
		if(rotate==0) return;
		tx.rotate(rotate, x, y);
		g.rotate(rotate,x,y);
	}
	
	public void setScale(float sx, float sy) {
		// NaN factors are treated as 1, and an identity scale is skipped.
		if(Float.isNaN(sx)) sx=1.0f;
		if(Float.isNaN(sy)) sy=1.0f;
		if(sx!=1 || sy !=1) {
			tx.scale(sx, sy);
			g.scale(sx,sy);
		}
	}

	public void setClip(Shape clip) {
		// The comparison is by reference, so only a different Shape object marks the clip as
		// modified.
		if(this.clip!= clip) {
			this.clipModified=true;
			this.clip=clip;
			g.setClip(clip);
		}
	}
	
	public void setAlpha(float alpha) {
		// The value is clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
		this.alpha=alpha<0?0:alpha>1?1:alpha;
		applyAlpha();
	}

	public void setAlphaFactor(float alpha) {
		// Factors compound: alpha 0.5 multiplied by 0.5 gives 0.25.
		setAlpha(this.alpha* alpha);
	}
	
	public void applyAlpha() {
		AntialiasHints.apply(g, getAlpha());
	}
	
	public float getAlpha() {
		return alpha;
	}
	
	public int getMouseX() {
		return mouseX;
	}

	public int getMouseY() {
		return mouseY;
	}

	public boolean isButtonDown() {
		return buttonDown;
	}
	
	public boolean hasPointer() {
		// Integer.MIN_VALUE in either coordinate marks no pointer; the short constructor
		// passes 0, which counts as valid.
		return mouseX!=Integer.MIN_VALUE && mouseY!=Integer.MIN_VALUE;
	}

	public void addKey(String key) {
		// Overrides start empty, and setAttribute writes only here, so hasChanges reports whether
		// the overrides differ from the attributes passed in.
		this.overrides.put(key, key);
	}
	
	public boolean hasAttribute(String key) {
		return attributes.containsKey(key);
	}
	public Map getOverrides() {
		return overrides;
	}

	public String getAttribute(String key) {
		return (String) attributes.get(key);
	}

	public void setAttribute(String key, String value) {
		overrides.put(key, value);
	}

	public boolean hasChanges() {
		// The attribute methods need a non-null map, and the three-argument constructor supplies
		// null.
		return !attributes.equals(overrides);
	}

	public void markDirty() {
		this.dirty=true;
	}

	public boolean isDirty() {
		return dirty;
	}

	public ImageObserver getObserver(Icon icon) {
		return host.observeLayer(icon);
	}

	public ImageObserverSource getHost() {
		return this.host;
	}

	public Shape getClip() {
		return clipModified? g.getClip(): baseClip; 
	}

	public AffineTransform getTransform() {
		return tx;
	}

	/** Transfers the current transformation into the supplied AffineTransform. */
	public AffineTransform captureTransform(AffineTransform into) {
		if(into==null) return new AffineTransform(tx);
		else into.setTransform(tx);
		return into;
	}

	/** Puts the stroke and the composite back after an item drew with its own. */
	public void resetState() {
		g.setStroke(stroke);
		applyComposite();
	}

	/** Gives the Graphics the mirrored transform again, after draw code translated it directly. */
	public void resetTransform() {
		g.setTransform(tx);
	}

	/** Ends the pass; restoreState(0) has already put everything back. */
	public void flush() {
	}

	/** The look that Collectors paint with here: the default one. */
	public Theme getTheme() {
		return null;
	}

	public void applyComposite() {
		try {
			// An alpha that AlphaComposite rejects leaves the previous composite in place after
			// the stack trace is printed.
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public boolean matches(GraphElement el) {
		// The cull test assumes visibility when there are no viewport bounds, the element is
		// selectable, or its size is -1.
		if(bounds==null || el.isSelectable()) return true;
		if(el.getWidth()==-1 || el.getHeight()==-1) return true; //unconstrained
		// The device rectangle uses only the scale and translation of tx, not any rotation.
		// Example: a 50 by 20 element at scale 2 and translation (10,30) tests against
		// (10,30,100,40).
		deviceBounds.width= (int) Math.round(el.getWidth() *tx.getScaleX());
		deviceBounds.height= (int) Math.round(el.getHeight() *tx.getScaleY());
		deviceBounds.x= (int) tx.getTranslateX();
		deviceBounds.y= (int) tx.getTranslateY();
		return bounds.intersects(deviceBounds);
	}
	
	public void setCursor(Cursor newCursor) {
		this.cursor=newCursor;
	}
	
	public Cursor getCursor() {
		return cursor;
	}
	
	public Map getAttributes() {
		return attributes;
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean includes(GraphElement el) {
		return getActiveItems().contains(el);
	}

	public void setActiveItems(Vector children) {
		this.children= children;
	}
	
	public Vector getActiveItems () {
		return children;
	}
}
