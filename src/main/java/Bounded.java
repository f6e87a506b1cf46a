import java.awt.Dimension;

/**
 * Something with a location and a size that an Invalidator can lay out.
 */
public interface Bounded {

    public int getX();

    public int getY();

    public int getWidth();

    public int getHeight();

    /** The size this element asks for, or null when it has none. */
    public Dimension getPreferredSize();

    /** Sets location and size at once; returns true if any of them changed. */
    public boolean setBounds(int x, int y, int width, int height);

    /** The Invalidator this element was added to, or null. */
    public Invalidator getParent();
}
