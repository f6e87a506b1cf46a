/*
 * Draws a horizontal strip from three icons. The left and right caps are drawn at their natural
 * size at the two ends, and the middle icon is stretched across the gap so the strip fills the
 * preferred width. The height comes from the left icon, and collectNodes reports all three icons.
 */
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Set;

public class HorizontalThreeSlice extends GraphElement {
    private Icon leftImage;
    private Icon middleImage;
    private Icon rightImage;

    public HorizontalThreeSlice(int z, String name, Icon leftImage,
                                Icon middleImage, Icon rightImage, int width) {
        super(z, name);
        this.leftImage = leftImage;
        this.middleImage = middleImage;
        this.rightImage = rightImage;
        this.preferredWidth = width;
    }

    /**
     * Expects at least three icons, in left, middle, right order; a shorter array throws.
     */
    public HorizontalThreeSlice(int z, String name, Icon[] images, int width) {
        this(z, name, images[0], images[1], images[2], width);
    }

    @Override
    protected void draw(PaintContext ctx) {
        final ImageObserver leftObserver = ctx.getObserver(leftImage);
        final ImageObserver middleObserver = ctx.getObserver(middleImage);
        final ImageObserver rightObserver = ctx.getObserver(rightImage);

        Graphics2D g = ctx.getGraphics();
        g.drawImage(leftImage.getImage(), 0, 0, leftObserver);
        int leftWidth = leftImage.getWidth(leftObserver);
        int rightWidth = rightImage.getWidth(rightObserver);

        // With a preferred width of 100 and caps 10 and 12 wide, the middle starts at 10 and is
        // stretched to 78 pixels, so the right cap lands at 88.
        g.drawImage(middleImage.getImage(), leftWidth, 0,
                preferredWidth - leftWidth - rightWidth, getHeight(),
                middleObserver);

        g.drawImage(rightImage.getImage(), preferredWidth - rightWidth, 0,
                rightObserver);
    }

    @Override
    public int getHeight() {
        return leftImage.getHeight(null);
    }

    @Override
    public void collectNodes(Set nodes) {
        nodes.add(leftImage);
        nodes.add(middleImage);
        nodes.add(rightImage);
    }
}
