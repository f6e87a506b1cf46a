/*
 * Lays out a tree of Hittable elements inside a rectangle and keeps that layout current as things
 * change. Elements are registered with add and a rule array, and the rules put each one in one of
 * three lists: a free list, where each child is anchored or filled on its own, or one of two
 * stacks that share the width or the height by weight. Any change of bounds or visibility, an AWT
 * component event or a consumed node calls revalidate, which climbs the parent links and runs
 * doLayout on the root. doLayout applies auto-size, places free children, then the horizontal
 * stack, then the vertical stack, recursing into nested Invalidators. The constraints map holds
 * each element's rules and is also the lock for list edits.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Being a Hittable itself lets an Invalidator be added to another one and nest; as a
 * ComponentListener it copies an AWT component's size and location onto itself.
 */
public class Invalidator implements Hittable, ComponentListener, NodeConsumer {

	/**
	 * Both constants are compared by identity, in add to pick the list and in computeSize and
	 * layoutStacked to pick the axis.
	 */
	public static final Orientation HORIZONTAL = Orientation.HORIZONTAL;
	public static final Orientation VERTICAL = Orientation.VERTICAL;

	// map of Hittable objects and their constraints
	private Map constraints = Collections.synchronizedMap(new HashMap());
	// Hittable objects that are laid out one by one against this container
	private List children = new CopyOnWriteArrayList();
	// stacked lists, one per orientation
	private List horizontalChildren = new CopyOnWriteArrayList();
	/**
	 * add keeps each element in at most one of the three lists, and copy-on-write lists let layout
	 * take snapshots while other threads add or remove.
	 */
	private List verticalChildren = new CopyOnWriteArrayList();

	protected int locationX;
	protected int locationY;
	protected int width;
	protected int height;
	protected boolean visible = true;
	/**
	 * Set through setListener by add and remove; revalidate follows this link upward, so parent
	 * links must not form a cycle.
	 */
	protected Invalidator parent;
	// optionally automatically size according to children
	protected boolean autoHeight = false;
	/**
	 * applyAutoSize reads both flags at the start of every doLayout.
	 */
	protected boolean autoWidth = false;
	// if true, components are placed at absolute coordinates instead of relative to this location
	protected boolean absolute = false;
	// increasing debug levels
	private int debugLevel = 0;

	/**
	 * The unsynchronized test skips the lock when nothing changes; the test is repeated under the
	 * lock so two racing callers cannot both report a change. Returns true only when a coordinate
	 * changed.
	 */
	public boolean setLocation(int x, int y) {

		boolean hasChanged = false;
		if (locationX != x || locationY != y) {
			synchronized (this) {
				// repeat check because of synchronization
				if (locationX != x || locationY != y) {
					locationX = x;
					locationY = y;
					hasChanged = true;
				}
			}
			// revalidate outside of the synchronized block
			if (hasChanged)
				revalidate();
		}
		return hasChanged;

	}

	
	/**
	 * Same double-checked pattern as setLocation; the constructor also calls it, and with no
	 * parent yet that lays out this container at once.
	 */
	public boolean setSize(int x, int y) {
		boolean hasChanged = false;
		if (width != x || height != y) {
			synchronized (this) {
				if (width != x || height != y) {
					width = x;
					height = y;
					hasChanged = true;
				}
			}
			if (hasChanged)
				revalidate();
		}
		return hasChanged;
	}

	
	/**
	 * Writes all four values under one lock so a move plus resize costs one revalidate instead of
	 * two; placeComponent uses the returned flag to decide on debug output.
	 */
	public boolean setBounds(int x, int y, int width, int height) {
		boolean hasChanged = false;
		if (locationX != x || locationY != y || this.width != width || this.height != height) {
			// Debug lines are indented by repeating one unit debugLevel-1 times, so nested
			// containers print deeper.
			if(debugLevel>0) System.out.println(StringUtil.repeat(StringTable.get(3520),debugLevel-1)+this+StringTable.get(4460)+x+StringTable.get(3934)+y+StringTable.get(9)+width+StringTable.get(4179)+height);
			synchronized (this) {
				if (locationX != x || locationY != y || this.width != width || this.height != height) {
					locationX = x;
					locationY = y;
					this.width = width;
					this.height = height;
					hasChanged = true;
				}
			}
			if (hasChanged)
				revalidate();
		}
		return hasChanged;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Invisible elements are skipped both by layout and by getPreferredSize, so toggling changes
	 * the parent's result.
	 */
	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			revalidate();
		}
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * The source's size is copied onto this container; Hittable is tested before Component, any
	 * other source throws, and setSize revalidates only if the size really changed.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		if(debugLevel>0) System.out.println(StringUtil.repeat(StringTable.get(3520),debugLevel-1)+this+StringTable.get(4584)+e.getSource()+StringTable.get(4473)+e);
		Object c = e.getSource();
		int w = 0;
		int h = 0;

		if (c instanceof Hittable) {
			Hittable hittable = (Hittable) c;
			w = hittable.getWidth();
			h = hittable.getHeight();
		} else if (c instanceof Component) {
			Component component = (Component) c;
			w = component.getWidth();
			h = component.getHeight();
		} else {
			throw new IllegalArgumentException(StringTable.get(4575)+c.getClass().getName()+StringTable.get(2366)+c);
		}
		setSize(w, h);

	}

	/**
	 * Mirrors componentResized for position, going through setLocation so an unchanged location
	 * does no layout.
	 */
	@Override
	public void componentMoved(ComponentEvent e) {
		if(debugLevel>0) System.out.println(StringUtil.repeat(StringTable.get(3520),debugLevel-1)+this+StringTable.get(4557)+e.getSource()+StringTable.get(4473)+e);
		Object c = e.getSource();
		int x = 0;
		int y = 0;

		if (c instanceof Hittable) {
			Hittable hittable = (Hittable) c;
			x = hittable.getX();
			y = hittable.getY();
		} else if (c instanceof Component) {
			Component component = (Component) c;
			x = component.getX();
			y = component.getY();
		} else {
			throw new IllegalArgumentException(StringTable.get(4575)+c.getClass().getName()+StringTable.get(2366)+c);
		}
		setLocation(x, y);
	}

	/**
	 * Only this container is laid out again, not the tree from the root.
	 */
	@Override
	public void componentHidden(ComponentEvent e) {
		if(debugLevel>0) System.out.println(StringUtil.repeat(StringTable.get(3520),debugLevel-1)+this+StringTable.get(4538)+e.getSource()+StringTable.get(4473)+e);
		doLayout();
	}

	@Override
	public void componentShown(ComponentEvent e) {
		if(debugLevel>0) System.out.println(StringUtil.repeat(StringTable.get(3520),debugLevel-1)+this+StringTable.get(4520)+e.getSource()+StringTable.get(4473)+e);
		doLayout();
	}

	/**
	 * Any consumed node triggers a full layout from the root; the node itself is only printed in
	 * debug output.
	 */
	@Override
	public void consume(GraphElement node) {
		if(debugLevel>0) System.out.println(StringUtil.repeat(StringTable.get(3520),debugLevel-1)+this+StringTable.get(4501)+node);
		revalidate();
	}

	// lays out the topmost parent of this invalidator
	public void revalidate(){
		// Frames 1 and 2 of a fresh stack trace name the caller and its caller for the debug line.
		if(debugLevel>0) System.out.println(StringUtil.repeat(StringTable.get(3520),debugLevel-1)+this+StringTable.get(4487)+FontFactory.describe(new Exception().getStackTrace()[1])+StringTable.get(9)+FontFactory.describe(new Exception().getStackTrace()[2]));
		// Walks up until an element without a parent is found and lays that one out. For child,
		// panel and root, only root.doLayout runs, and it reaches panel and child through its
		// recursive placement.
		Invalidator p = this;
		do {
			Invalidator test = p.getParent();
			if(test==null){
				p.doLayout();
				break;
			}
			p = test;
		} while(p!=null);
	}
	
	@Override
	public String toString(){
		// Computing the preferred size walks all children, so printing an Invalidator is not free.
		Dimension preferred = getPreferredSize();
		return getClass().getSimpleName()+StringTable.get(2369)+System.identityHashCode(this)+StringTable.get(4181)+locationX+StringTable.get(3934)+locationY+StringTable.get(4478)+width+StringTable.get(4179)+height+StringTable.get(4236)+(preferred != null ? (int)preferred.getHeight()+StringTable.get(4179)+(int)preferred.getWidth(): null)+StringTable.get(14);
	}
	
	/**
	 * This is the only way the parent link is set, so an element has one parent at a time.
	 */
	@Override
	public void setListener(Invalidator l) {
		this.parent = l;
		
	}

	@Override
	public Invalidator getParent() {
		return parent;
	}

	@Override
	public int getX() {
		return locationX;
	}

	@Override
	public int getY() {
		return locationY;
	}

	/**
	 * Insets shrink the slot on every side: x=10, width=100 with left 5 and right 5 becomes x=15,
	 * width=90.
	 */
	protected void placeComponent(Hittable h, int x, int y, int width, int height, Insets i){
		if(i!=null) {
			x+=i.left;
			width-=i.left+i.right;
			y+=i.top;
			height-=i.top+i.bottom;
		}
		// propagate debug level to nested invalidators
		if(h instanceof Invalidator) {
			((Invalidator)h).setDebugLevel(debugLevel==0?0:debugLevel+1);
		}
		boolean hasChanged = h.setBounds(x, y, width, height);
		// Nested Invalidators print their own line in setBounds, so only plain elements are
		// printed here.
		if(debugLevel>0 && hasChanged && !(h instanceof Invalidator))
			System.out.println(StringUtil.repeat(StringTable.get(3520),debugLevel-1)+this+StringTable.get(4460)+x+StringTable.get(3934)+y+StringTable.get(9)+width+StringTable.get(4179)+height+StringTable.get(4473)+h);
	}
	
	/**
	 * Replaces only the flagged dimensions with the preferred size. If the size changes, setSize
	 * revalidates from the root, so a full layout runs inside this one; on that inner pass the
	 * size already matches, setSize returns false and the recursion stops.
	 */
	protected void applyAutoSize(){
		if(!autoHeight && !autoWidth)
			return;
		Dimension preferred = getPreferredSize();
		if(preferred != null){
			int h = getHeight();
			int w = getWidth();
			if(autoHeight) h = preferred.height;
			if(autoWidth) w = preferred.width;
			setSize(w, h);
			if(debugLevel>0) System.out.println(StringUtil.repeat(StringTable.get(3520),debugLevel-1)+this+StringTable.get(4442)+this);
		}
	}
	
	/**
	 * Only the height flag has a setter here; autoWidth is read but set only by subclasses.
	 */
	public void setAutoHeight(boolean autoHeight) {
		this.autoHeight = autoHeight;
	}
	
	public Invalidator() {
	}

	/**
	 * The size is applied through setSize, so an empty layout runs immediately.
	 */
	public Invalidator(int width, int height) {
		setSize(width, height);
	}
	
	/**
	 * Reads the rules in order. Three keywords set inFront, after or before; the orientation
	 * constants pick a stacked list; everything else is kept for layout. The word after the before
	 * or after keyword is read as a reference element. The whole rule array replaces any previous
	 * rules for the element, and this container becomes its parent. Returns this so calls can be
	 * chained.
	 */
	public Invalidator add(Hittable element, Object... rules) {
		// cache destination array based on rule interpretation
		List arrayDestination = children;
		boolean inFront = false;
		boolean after = false;
		boolean before = false;
		// the reference Hittable object after or before which the current object is to be placed
		Hittable afterReference = null;
		Hittable beforeReference = null;
		for (Object rule: rules) {
			// If the word following the keyword is not a Hittable or null, it is not consumed and
			// is read as an ordinary rule.
			if(before){
				before = false;
				// expect reference object
				if(rule==null || rule instanceof Hittable){
					// A null reference after the before keyword still moves the element to index 0
					// through the inFront branch, e.g. add(e, beforeKeyword, null).
					inFront = true;
					beforeReference = (Hittable) rule;
					continue;
				}
			} else if(after){
				after = false;
				// expect reference object
				if(rule==null || rule instanceof Hittable){
					afterReference = (Hittable) rule;
					continue;
				}
			}
			if(StringTable.get(3581).equals(rule))
				inFront = true;
			else if(StringTable.get(3594).equals(rule))
				after = true;
			else if(StringTable.get(3607).equals(rule))
				before = true;
			else if(rule==HORIZONTAL)
				arrayDestination = horizontalChildren;
			else if(rule==VERTICAL)
				arrayDestination = verticalChildren;
		}
		// add to target array
		synchronized (constraints) {
			// remove object from the other destination arrays
			for(List target: new List[]{children, horizontalChildren, verticalChildren}) if(target!=arrayDestination) target.remove(element);
			// A reference that is not in the destination list appends the element at the end.
			if(afterReference!=null) {
				// place behind reference object
				arrayDestination.remove(element);
				int position = arrayDestination.indexOf(afterReference);
				arrayDestination.add(position==-1?arrayDestination.size():position+1, element);
			}
			else if(beforeReference!=null) {
				// place in front of reference object
				arrayDestination.remove(element);
				int position = arrayDestination.indexOf(beforeReference);
				arrayDestination.add(Math.max(0, position), element);
			}
			else if(inFront){
				arrayDestination.remove(element);
				arrayDestination.add(0, element);
			} else if(!arrayDestination.contains(element))
				arrayDestination.add(element);
			constraints.put(element, rules);
		}
		// establish a default anchor point
		if(element instanceof GraphElement)
			((GraphElement)element).setAnchor(Alignment.g);

		// make sure this object has a single listener
		element.setListener(this);
		
		return this;
	}

	/**
	 * Null or unregistered elements are ignored; otherwise the element is detached from this
	 * parent and dropped from the map and every list.
	 */
	public void remove(Hittable element) {
		synchronized (constraints) {
			if(element!=null && constraints.containsKey(element)) {
				element.setListener(null);
				constraints.remove(element);
				children.remove(element);
				
				horizontalChildren.remove(element);
				verticalChildren.remove(element);
			}
		}
	}

	/**
	 * Auto-size runs first so both stages use the final width and height; free children are placed
	 * before the stacks, and each nested Invalidator is laid out right after its own placement.
	 */
	public void doLayout() {
		// Only at level 1 does the line get an extra leading prefix, setting apart the start of a
		// top-level pass.
		if(debugLevel>0) System.out.println(((debugLevel==1)?StringTable.get(54):"")+StringUtil.repeat(StringTable.get(3520),debugLevel-1)+this+StringTable.get(3523)+children.size()+StringTable.get(3553)+horizontalChildren.size()+StringTable.get(3568)+verticalChildren.size()+StringTable.get(9)+FontFactory.describe(new Exception().getStackTrace()[1]));

		// if dynamic size is set then apply prior to adjustments
		applyAutoSize();
		
		// first stage: anchoring and filling of individually placed children
		// second stage: weighted sizing of the children stacked per orientation
		
		layoutUnstacked(children);
		layoutStacked(HORIZONTAL, horizontalChildren);
		layoutStacked(VERTICAL, verticalChildren);
		
	}
	

	/**
	 * Keys are copied first because remove changes the map; the map's lock is taken again inside
	 * remove, which Java monitors allow.
	 */
	public void clear() {
		synchronized (constraints) {
			Hittable[] h = (Hittable[]) constraints.keySet().toArray(new Hittable[constraints.size()]);
			for(Hittable element:h)
				remove(element);
		}
	}
	
	/**
	 * Free children contribute the largest width and height, the horizontal stack adds widths and
	 * takes the tallest, the vertical stack takes the widest and adds heights, and the result is
	 * the maximum of the three. Horizontal 30x10 and 40x20 give 70x20; a free 50x50 child raises
	 * that to 70x50.
	 */
	public Dimension getPreferredSize() {
		int resultW = 0;
		int resultH = 0;
		if(!children.isEmpty()){
			for(Iterator i = children.iterator();i.hasNext();){
				Hittable component = (Hittable)i.next();
				Object[] rules = (Object[]) constraints.get(component);
				if(rules!=null && component.isVisible()){
					Dimension d = computeSize(component, rules, null);
					resultW = Math.max(resultW, d.width);
					resultH = Math.max(resultH, d.height);
				}
			}
		}
		if(!horizontalChildren.isEmpty()){
			int w = 0;
			int h = 0;
			for(Iterator i = horizontalChildren.iterator();i.hasNext();){
				Hittable component = (Hittable)i.next();
				Object[] rules = (Object[]) constraints.get(component);
				if(rules!=null && component.isVisible()){
					Dimension d = computeSize(component, rules, HORIZONTAL);
					w+= d.width;
					h = Math.max(h, d.height);
				}
			}
			resultW = Math.max(resultW, w);
			resultH = Math.max(resultH, h);
		}
		if(!verticalChildren.isEmpty()){
			int w = 0;
			int h = 0;
			for(Iterator i = verticalChildren.iterator();i.hasNext();){
				Hittable component = (Hittable)i.next();
				Object[] rules = (Object[]) constraints.get(component);
				if(rules!=null && component.isVisible()){
					Dimension d = computeSize(component, rules, VERTICAL);
					w = Math.max(w, d.width);
					h+= d.height;
				}
			}
			resultW = Math.max(resultW, w);
			resultH = Math.max(resultH, h);
		}
		return new Dimension(resultW, resultH);
	}
	
	/**
	 * Starts from the child's preferred size, or 0x0 when it has none. Along the stack axis a
	 * number rule sets the size and two prefixed strings act as a lower and an upper bound; free
	 * children (null orientation) ignore these. Insets are added only when no numeric rule
	 * applied: preferred 20x15 with 2 on every side gives 24x19, while a HORIZONTAL rule 50 gives
	 * 50x15. A malformed number throws out of getPreferredSize.
	 */
	private final Dimension computeSize(Hittable hittable, Object[] rules, Orientation orientationBox){
		Dimension preferred = hittable.getPreferredSize();
		Dimension defaults = preferred==null ? new Dimension(): new Dimension(preferred.width, preferred.height);
		boolean applied = false;
		Insets insets = null;
		for(Object o:rules) {
			if(o instanceof Insets)
				insets = (Insets)o;
			if(o instanceof String && StringUtil.isInteger((String)o))
				o = Integer.parseInt((String)o);
			if(o instanceof Integer) {
				int number = (Integer)o;
				if(orientationBox==VERTICAL){
					defaults.height = number;
					applied = true;
				} else if(orientationBox==HORIZONTAL) {
					defaults.width = number;
					applied = true;
				}
			} else if(o instanceof String) {
				String excerpt = (String)o;
				if(excerpt.startsWith(StringTable.get(3383))) {
					int number = Integer.parseInt(excerpt.substring(3));
					if(orientationBox==VERTICAL){
						defaults.height = Math.max(defaults.height, number);
						applied = true;
					} else if(orientationBox==HORIZONTAL){
						defaults.width = Math.max(defaults.width, number);
						applied = true;
					}
				} else if(excerpt.startsWith(StringTable.get(3387))){
					int number = Integer.parseInt(excerpt.substring(3));
					if(orientationBox==VERTICAL){
						defaults.height = Math.min(defaults.height, number);
						applied = true;
					} else if(orientationBox==HORIZONTAL){
						defaults.width = Math.min(defaults.width, number);
						applied = true;
					}
				}
			}
		}
		if(!applied && insets!=null) {
			// add margins
			defaults.width+= insets.left+insets.right;
			defaults.height+= insets.top+insets.bottom;
		}
		return defaults;
	}

	/**
	 * Counts registered elements, visible or not.
	 */
	public boolean isEmpty() {
		return constraints.isEmpty();
	}
	

	// places each component on its own, applying fill, alignment, insets and absolute placement rules
	private final void layoutUnstacked(List layoutableComponents) {
		// An empty list returns at once, before any rules are read.
		Hittable[] components = (Hittable[]) layoutableComponents.toArray(new Hittable[0]);
		if (components.length == 0)
			return;

		for (int ci = 0; ci < components.length; ci++) {
			// work on a snapshot for concurrent modification safety
			Hittable comp = components[ci];

			boolean applyFillWidth = false;
			boolean applyFillHeight = false;
			// Elements that are unregistered or invisible keep their current bounds.
			Object[] rules = (Object[]) constraints.get(comp);
			if (rules != null && comp.isVisible()) {
				Alignment anchor = Alignment.g;
				Insets insets = null;
				// set default for relative coordinates
				boolean isGlobal = absolute;
				// Rules are matched case-insensitively and later ones override earlier ones; a
				// word that matches no keyword is tried as an Alignment name and ignored if none
				// matches.
				for (int i = 0; i < rules.length; i++) {
					try {
						Object r = rules[i];
						String s = String.valueOf(rules[i]);
						if (StringTable.get(3317).equalsIgnoreCase(s))
							isGlobal = true;
						else if (StringTable.get(3480).equalsIgnoreCase(s))
							isGlobal = false;
						else if (StringTable.get(3489).equalsIgnoreCase(s))
							applyFillWidth = applyFillHeight = true;
						else if (StringTable.get(3495).equalsIgnoreCase(s))
							applyFillWidth = true;
						else if (StringTable.get(3507).equalsIgnoreCase(s))
							applyFillHeight = true;
						else if (r instanceof Alignment)
							anchor = (Alignment) r;
						else if(r instanceof Insets)
							insets = (Insets) r;
						else
							// look up the alignment by its name
							alignLoop:
							for(Alignment val:Alignment.values())
								if (val.name().equalsIgnoreCase(s)) {
									anchor = val;
									break alignLoop;
								}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Global placement starts at 0,0; otherwise offsets start at this container's own
				// location.
				int x = isGlobal?0:locationX;
				int y = isGlobal?0:locationY;
	
				int w = comp.getWidth();
				int h = comp.getHeight();
				int newWidth = w;
				int newHeight = h;
				// Fill takes the container's size; without it the child keeps its current size.
				newWidth = applyFillWidth ? width : w;
				newHeight = applyFillHeight ? height
						: h;
	
	
				/* ********* Placing **************** */
				if(anchor!=null){
					// set new (relative) coordinates based on anchor expectations
					if(anchor.isHorizontallyCentered())
						x+=(width-newWidth)/2;
					else if(anchor.isRightAligned())
						x+=width-newWidth;
					// Offsets use the size the child is given: in width 100, a child 40 wide that is
					// centred moves 30 right, and one aligned right moves 60; a filled one stays.
					if(anchor.isVerticallyCentered())
						y+=(height-newHeight)/2;
					else if(anchor.isBottomAligned())
						y+=height-newHeight;
				}
				// IMPLIES SETTING (re)LOCATION
				
				placeComponent(comp, x, y, newWidth, newHeight, insets);
				
				// Nested containers are laid out after placement so they see their new bounds.
				if(comp instanceof Invalidator)
					((Invalidator) comp).doLayout();
			}
			
		}
	}

	/**
	 * Collects minimum, maximum, step and importance per child along the axis, shares the
	 * container's length out among them, then places them one after another.
	 */
	private final void layoutStacked(Orientation orientation,
			List layoutableComponents) {
		Hittable[] c = (Hittable[]) layoutableComponents.toArray(new Hittable[0]);

		if (c.length == 0)
			return;

		int total = orientation == HORIZONTAL ? width : height;
		int[] minimum = new int[c.length];
		int[] maximum = new int[c.length];
		int[] step = new int[c.length];
		Insets[] insets = new Insets[c.length]; 
		boolean[] staticSize = new boolean[c.length];
		for (int i = 0; i < c.length; i++)
			maximum[i] = 10000000;
		Alignment[] anchor = new Alignment[c.length];
		int[] importance = new int[c.length];

		int[] targetSize = new int[c.length];
		for (int i = 0; i < c.length; i++) {
			Hittable component = c[i];
			Object[] args = (Object[]) constraints.get(component);
			if (component.isVisible() && args != null) {
				// Fixed values are interpreted as minima and maxima
				Dimension d = component.getPreferredSize();
				boolean isConstrained = false;
				for (int j = 0; j < args.length; j++) {
					Object o = args[j];
					if(o instanceof Alignment){
						anchor[i] = (Alignment) o;
					} else if(o instanceof Insets){
						insets[i] = (Insets) o;
					} else {
					try {
						if(o instanceof String && StringUtil.isInteger((String)o))
							o = Integer.parseInt((String)o);
						if (o instanceof Number) {
							 // A plain number fixes the child's size along the axis.
							 minimum[i] = maximum[i] = ((Number)o).intValue();
							 isConstrained = true;
						} else {
							String s = String.valueOf(args[j]);
							// The same keyword that selects global coordinates in layoutUnstacked
							// here makes offsets start at 0,0.
							if (s.equalsIgnoreCase(StringTable.get(3317)))
								staticSize[i] = true;
							else if (s.equalsIgnoreCase(StringTable.get(3326))){
								// The next three keywords fix, floor or cap the size at the
								// preferred size; without a preferred size they do nothing.
								if (d != null) {
									isConstrained = true;
									int v = orientation == HORIZONTAL ? d.width
											: d.height;
									minimum[i] = v;
									maximum[i] = v;
								}
							} else if (s.equalsIgnoreCase(StringTable.get(3345))){
								if (d != null){
									isConstrained = true;
									minimum[i] = (orientation == HORIZONTAL ? d.width
											: d.height);
								}
							} else if (s.equalsIgnoreCase(StringTable.get(3364))){
								if (d != null){
									isConstrained = true;
									maximum[i] = (orientation == HORIZONTAL ? d.width
											: d.height);
								}
							} else if (s.startsWith(StringTable.get(3383)))
								minimum[i] = Integer.parseInt(s.substring(3));
							else if (s.startsWith(StringTable.get(3387)))
								maximum[i] = Integer.parseInt(s.substring(3));
							else if (s.startsWith(StringTable.get(3391)))
								step[i] = Integer.parseInt(s.substring(4));
							else if (s.startsWith(StringTable.get(1950))) {
								importance[i] =  Integer.parseInt(s.substring(1));
								isConstrained = true;
							}
						}
					} catch (Exception e) {
						// A rule that fails to parse is reported and skipped.
						System.err.println(StringTable.get(3396)+o);
						e.printStackTrace();
					}
				}
				}
				// An unconstrained child keeps its current length along the axis.
				if(!isConstrained) {
					// default size if not constrained above
					int defaultSize = orientation == HORIZONTAL ? component.getWidth(): component.getHeight();
					minimum[i] = maximum[i] = defaultSize;
				}
			} else {
				// invisible or without constraints, so ignore this for further calculation
				c[i] = null;
				continue;
			}
		}

		// Each pass first raises every child to its minimum, then shares what remains by
		// importance. Total 300 with A fixed at 100, B importance 1 and C importance 2: A takes
		// 100, 200 remain, s is 66.67, B gets 67, C gets 133 and 0 remain. If the minima exceed
		// the total, remaining goes negative, no shares are given and children overflow.
		int remaining = total;
		int sum = 1;
		boolean finalPass = false;
		int oldSum = remaining + 1;
		while (remaining > 0 && sum > 0 && (oldSum > remaining || !finalPass)) {
			sum = 0;
			// finalPass becomes true once a pass left remaining unchanged, which allows one more pass in
			// which steps may round up.
			finalPass = oldSum == remaining;
			// remember old size
			oldSum = remaining;
			// define sum of importance values for proportional distribution
			for (int i = 0; i < c.length; i++) {
				// claim sizes
				if (targetSize[i] < minimum[i]) {
					// set to minimum size
					remaining -= minimum[i] - targetSize[i];
					targetSize[i] = minimum[i];
				}
				if (targetSize[i] < maximum[i]) {
					// only components that did not yet exceed their maximum threshold contribute to sum
					sum += importance[i];
				}
			}
			float s = remaining / (float) sum;
			for (int i = 0; i < c.length; i++) {
				int r = remaining;
				// A share is capped by the room left below the maximum and by what is still
				// unclaimed at that child.
				int valueShare = Math.min(maximum[i] - targetSize[i],  Math.round(s * importance[i]));
				if(valueShare>r) valueShare=r;
				if(valueShare>=0){
					int newSize = targetSize[i] + valueShare;
					int steps = step[i];
					if(steps>0){
						// Rounds down to minimum plus a whole number of steps: minimum 10, step 8,
						// size 35 gives 34.
						newSize-= Math.max(0, newSize-minimum[i]+steps)%steps;
						// check first and final adjustments
						if(newSize<minimum[i])
							newSize=minimum[i];
						// On the final pass one more step is added if space and the maximum allow
						// it.
						if(finalPass && (steps<=r && newSize+steps<=maximum[i])) 
							newSize+=steps;
						valueShare=newSize-targetSize[i];
					}
					
					targetSize[i] = newSize;
					remaining -= valueShare;
					
				}
			}
		}
		// x is the running offset along the stacking axis.
		int x = 0;
		sizing:
		for (int i = 0; i < c.length; i++) {
			Hittable hittable = c[i];
			if(hittable==null || !hittable.isVisible())
				continue sizing;
			int size = targetSize[i];
			int offsetX = staticSize[i]?0:locationX;
			int offsetY = staticSize[i]?0:locationY;
			/* ********* Placing **************** */
			Alignment al = anchor[i];
			// Without an anchor a child in a horizontal stack spans the full height; with one it
			// keeps its own height, and three anchor values put it at the bottom, three others
			// centre it, and any other leaves it at the top.
			if (orientation == HORIZONTAL) {
				int h = height;
				int y = 0;
				if(al!=null){
					h = hittable.getHeight();
					if(al==Alignment.i || al==Alignment.c || al==Alignment.h)
						y = height-h;
					else if(al==Alignment.e || al==Alignment.a || al==Alignment.d)
						y = (height-h)/2;
				}
				placeComponent(hittable, offsetX + x, offsetY + y, size, h, insets[i]);
			} else {
				// In a vertical stack the cross-axis offset is held in y, and the anchor picks the
				// right edge, the centre or the left edge the same way.
				int w = width;
				int y = 0;
				if(al!=null){
					w = hittable.getWidth();
					if(al==Alignment.h || al==Alignment.d || al==Alignment.f) 
						y = width-w;
					else if(al==Alignment.c || al==Alignment.a || al==Alignment.b) 
						y = (width-w)/2;
				}
				placeComponent(hittable, offsetX + y, offsetY + x, w, size, insets[i]);
			}
			if(hittable instanceof Invalidator)
				((Invalidator) hittable).doLayout();
			// The stride is the slot size, so insets shrink a child inside its slot without moving
			// the next one.
			x += size;
			
		}
	}

	/**
	 * @return the verticalChildren
	 */
	 public List getVerticalChildrenList() {
		// Returns the live list, so changes made through it bypass add and the constraints map.
		return verticalChildren;
	}
	/**
	 * Zero turns debug output off; each higher level indents one unit more, and placeComponent
	 * resets it for nested containers.
	 */
	public void setDebugLevel(int level){
		debugLevel = level;
	}
	public int getDebugLevel(){
		return debugLevel;
	}
}
