import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Set;

public class HorizontalThreeSlice extends GraphElement {
    private Icon leftImage;
    private Icon middleImage;
    private Icon rightImage;

    public HorizontalThreeSlice(int id, String name, Icon leftImage,
                                Icon middleImage, Icon rightImage, int width) {
        super(id, name);
        this.leftImage = leftImage;
        this.middleImage = middleImage;
        this.rightImage = rightImage;
        this.preferredWidth = width;
    }

    public HorizontalThreeSlice(int id, String name, Icon[] images, int width) {
        this(id, name, images[0], images[1], images[2], width);
    }

    @Override
    protected void draw(PaintContext pCg) {
        final ImageObserver imageObserver = pCg.getObserver(leftImage);
        final ImageObserver imageObserver2 = pCg.getObserver(middleImage);
        final ImageObserver imageObserver3 = pCg.getObserver(rightImage);

        Graphics2D g = pCg.getGraphics();
        g.drawImage(leftImage.getImage(), 0, 0, imageObserver);
        int leftWidth = leftImage.getWidth(imageObserver);
        int rightWidth = rightImage.getWidth(imageObserver3);

        g.drawImage(middleImage.getImage(), leftWidth, 0,
                preferredWidth - leftWidth - rightWidth, getHeight(),
                imageObserver2);

        g.drawImage(rightImage.getImage(), preferredWidth - rightWidth, 0,
                imageObserver3);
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
