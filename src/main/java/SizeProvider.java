/**
 * If set on a GraphElement, the width and height of the element are taken from it, and the
 * canvas lets it paint the element and place it.
 */
public interface SizeProvider {

    public int getWidth();

    public int getHeight();

    /** Paints the element the iterator has just returned. */
    public void processItem(PaintContext context, GraphCanvas.ItemIterator iterator);

    /** True while the element is folded away and not shown. */
    public boolean isCollapsed();

    /** The offset of the element along the given axis. */
    public Number getAnchorValue(Anchor axis);
}
