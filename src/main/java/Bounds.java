/*
 * Holds a rectangle, a visibility flag and an optional defined size, separate from the width and
 * height. Its Invalidator is told to revalidate only when the defined size changes. setBounds
 * writes all four values only if one of them differs, and reports whether it did.
 */
import java.awt.Dimension;

public class Bounds implements Hittable{

	private String name;
	public boolean setBounds(final int x, final int y, final int width, final int height) {

        if(this.x!=x || this.y!=y || this.width!=width || this.height!=height) {
        	this.x=x;
        	this.y=y;
        	this.width=width;
        	this.height=height;
		    	// Only named instances print their state on each change.
		    	if(name!=null) {
				System.out.println(toString());
			}
        	return true;
        }
        return false;
	}

    private boolean visible=true;
    private int x;
    private int y;
    /** Content width. */
    private int width;
    /** Content height. */
    private int height;

    /**
     * Stays null until set, and is what getPreferredSize reports, separate from the content width and
     * height.
     */
    private Dimension size;
    private Invalidator listener;

        public Bounds() {}

	public Bounds(final String name) {
                this.name=name;
	}

	public int getWidth() {
                return width;
	}

        public int getHeight() {
                return height;
	}

        @Override
	public boolean isVisible() {
                return visible;
	}

        /** Returns the defined size, or null. */
	public Dimension getPreferredSize() {
                return size;
	}

	public void setSize(final int width, final int height) {
			// Skips allocation when the size is unchanged; a null size always leads to a new
			// Dimension.
			if(size==null || size.width!=width || size.height!=height) {
				setSize(new Dimension(width, height));
			}
	}

	public void setSize(final Dimension size) {
			// Old and new sizes are compared through FontFactory.equal before the field is
			// overwritten, so the listener revalidates only on a change and only once one is set.
			final boolean notify=!FontFactory.equal(this.size, size);
                	this.size=size;
 			// notify the listener when the size changed
 			if(notify && listener!=null) {
	 			listener.revalidate();
			}
	}

        @Override
	public String toString() {
			final Dimension s=getPreferredSize();
       		// The defined size is printed height first, then width, or null when none is set.
       		return getClass().getSimpleName()+StringTable.lookup(2369)+(name==null ? hashCode() : name)+StringTable.lookup(9)+x+StringTable.lookup(3934)+y+StringTable.lookup(9)+width+StringTable.lookup(4179)+height+StringTable.lookup(4236)+
       			(s!=null ? (int)s.getHeight()+StringTable.lookup(4179)+(int)s.getWidth() : null)+StringTable.lookup(14)+StringTable.lookup(14);
	}

	public int getX() {
    						return x;
	}

        public int getY() {
    						return y;
	}

        @Override
        public void setListener(final Invalidator listener) {
		this.listener=listener;
        }

        public Invalidator getParent() {
		return listener;
        }

    }
