/*
 * Draws a frame from three icons laid along one axis, horizontally by default or vertically when
 * the flag is set. The two end icons keep their natural length along that axis, and the middle
 * icon fills what is left of the preferred length. All three are stretched across the full
 * preferred size of the other axis.
 */
import java.awt.Graphics2D;
import java.util.Set;

public class ThreeSliceFrame extends GraphElement {
    private Icon leftImage;
    private Icon middleImage;
    private Icon rightImage;
    private boolean vertical = false;

    public ThreeSliceFrame(int z, String name, Icon leftImage,
                           Icon middleImage, Icon rightImage, int width, int height) {
        super(z, name);
        this.leftImage = leftImage;
        this.middleImage = middleImage;
        this.rightImage = rightImage;
        this.preferredWidth = width;
        this.preferredHeight = height;
    }

    public ThreeSliceFrame(int z, String name, Icon[] images, int width, int height) {
        this(z, name, images[0], images[1], images[2], width, height);
    }

    /**
     * One icon is used for all three slices: it is drawn at its natural length at both ends and
     * stretched between them.
     */
    public ThreeSliceFrame(int z, String name, Icon image, int width, int height) {
        this(z, name, image, image, image, width, height);
    }

    /**
     * The vertical flag is set after the delegated constructor runs. Only draw reads it, so frames
     * built with the other constructors stay horizontal.
     */
    public ThreeSliceFrame(int z, String name, Icon[] images, int width, int height, boolean vertical) {
        this(z, name, images, width, height);
        this.vertical = vertical;
    }

    @Override
    protected void draw(PaintContext ctx) {
        Graphics2D g2d = ctx.getGraphics();

        if (!vertical) {
            g2d.drawImage(leftImage.getImage(), 0, 0, leftImage.getWidth(null), preferredHeight, null);
            // With a preferred width of 120 and end icons 8 and 10 wide, the middle starts at 8
            // and spans 102 pixels, which leaves the right icon at 110.
            g2d.drawImage(middleImage.getImage(), leftImage.getWidth(null), 0, preferredWidth - (leftImage.getWidth(null) + rightImage.getWidth(null)), preferredHeight, null);
            g2d.drawImage(rightImage.getImage(), preferredWidth - rightImage.getWidth(null), 0, rightImage.getWidth(null), preferredHeight, null);
        } else {
            g2d.drawImage(leftImage.getImage(), 0, 0, preferredWidth, leftImage.getHeight(null), null);
            g2d.drawImage(middleImage.getImage(), 0, leftImage.getHeight(null), preferredWidth, preferredHeight - (leftImage.getHeight(null) + rightImage.getHeight(null)), null);
            g2d.drawImage(rightImage.getImage(), 0, preferredHeight - rightImage.getHeight(null), preferredWidth, rightImage.getHeight(null), null);
        }
    }

    @Override
    public void collectNodes(Set nodes) {
        collectOne(nodes, leftImage);
        collectOne(nodes, middleImage);
        collectOne(nodes, rightImage);
    }
}
