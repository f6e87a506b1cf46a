/*
 * Wraps an AWT component so a layout can place and size it through a boolean setBounds. Incoming
 * positions are shifted by the offsets and the parent container's insets, and the component is
 * only changed when the result differs from its current bounds. Once an Invalidator is attached,
 * the component's moves, resizes, visibility changes and one watched property change all lead to
 * that Invalidator's revalidate.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The width and height of this component will be forced to the given values,
 * BUT, the x and y values will be influenced by the parent contexts insets.
 * Moving, resizing, showing or hiding the component lays its Invalidator out again.
 */
public class ComponentBounds implements Hittable, PropertyChangeListener, ComponentListener {
    private Component component;
    private int offsetX;
    private int offsetY;
    private Invalidator listener;

    public ComponentBounds(Component component) {
        this.component = component;
    }

    /**
     * A component with no parent gets zero insets, so positions are shifted by the offsets alone.
     */
    private final Insets parentInsets() {
        Container parent = this.component.getParent();
        return parent != null ? parent.getInsets() : new Insets(0,0,0,0) ;
    }

    /**
     * Returns true only when the bounds actually changed. For example, parent insets of left 5 and
     * top 20 with x 10 and y 0 give a rectangle at 15,20. A repeat call with the same values
     * returns false and does not validate again.
     */
    public boolean setBounds(int x, int y, int width, int height) {
        Insets insets = parentInsets();

        x += offsetX + insets.left;
        y += offsetY + insets.top;

        Rectangle rectangle = component.getBounds();
        Rectangle bounds = new Rectangle(x, y, width, height);
        if (!rectangle.equals(bounds)) {
            component.setBounds(bounds);
            component.validate();
            return true;
        }

        return false;
    }

    public int getWidth() {
        return component.getWidth();
    }

    public int getHeight() {
        return component.getHeight();
    }

    public boolean isVisible() {
        return this.component.isVisible();
    }

    public Dimension getPreferredSize() {
        return this.component.getPreferredSize();
    }

    public int getX() {
        return this.component.getX();
    }

    public int getY() {
        return this.component.getY();
    }

    /**
     * Both listeners are removed before being added, so repeated calls never register this object
     * twice. Passing null leaves it detached from the component.
     */
    public void setListener(Invalidator invalidator) {
        this.listener = invalidator;
        this.component.removePropertyChangeListener(StringTable.get(7481), this);
        this.component.removeComponentListener(this);
        if (invalidator != null) {
            this.component.addPropertyChangeListener(StringTable.get(7481), this);
            this.component.addComponentListener(this);
        }
    }

    public Invalidator getParent() {
        return listener;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (this.listener != null) {
            this.listener.revalidate();
        }
    }

    /**
     * All four component callbacks pass a null event to propertyChange, which works because
     * propertyChange never reads the event.
     */
    public void componentResized(ComponentEvent e) {
        propertyChange(null);
    }

    public void componentMoved(ComponentEvent e) {
        propertyChange(null);
    }

    public void componentShown(ComponentEvent e) {
        propertyChange(null);
    }

    public void componentHidden(ComponentEvent e) {
        propertyChange(null);
    }
}
