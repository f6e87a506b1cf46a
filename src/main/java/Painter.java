/*
 * Contract for objects that paint themselves, normally or highlighted, into a w-by-h area.
 */
import java.awt.Graphics;
import java.awt.image.ImageObserver;

public interface Painter {
    public void draw(Graphics g, int w, int h, ImageObserver obs);

    public void drawHighlight(Graphics g, int w, int h, ImageObserver obs);
}
