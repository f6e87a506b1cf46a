/*
 * Turns mouse-wheel movement into value changes on a component that must also be an Adjustable.
 * Events are ignored while the target is disabled or the pointer is over a PopupMenu. A unit
 * scroll moves by units times the unit increment, a block scroll by one block in the wheel's
 * direction, and the result is clamped to between zero and the maximum.
 */
import java.awt.Adjustable;
import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

public class ScrollWheelHandler
        implements MouseWheelListener {
    private final Component target;
    private final GraphCanvas canvas;

    public ScrollWheelHandler(Component adjustable, GraphCanvas canvas) {
        this.target = adjustable;
        this.canvas = canvas;
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        if (!target.isEnabled()) return;

        if (canvas != null) {
            // Events over a popup menu are left unconsumed, so the popup's own wheel handler can
            // use them.
            Vector v = canvas.pickFiltered(e.getX(), e.getY(), canvas.getDefaultFilter());
            if (v.size() > 0) {
                // If the mouse is over the popup menu layer, yield to the
                // popup menu's own wheel-scroller.
                for (int i = 0; i < v.size(); i++) {
                    if (v.elementAt(i) instanceof PopupMenu) {
                        return;
                    }
                }
            }
        }

        int blocksToScroll = e.getWheelRotation() < 0 ? -1 : 1;
        int amountToScroll;
        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
            // Example: 3 units with a unit increment of 16 scroll by 48.
            amountToScroll = e.getUnitsToScroll() *
                    ((Adjustable) target).getUnitIncrement();
        } else {
            amountToScroll = blocksToScroll * ((Adjustable) target).getBlockIncrement();
        }
        int newValue = ((Adjustable) target).getValue() + amountToScroll;
        if (newValue < 0) {
            newValue = 0;
        } else if (newValue > ((Adjustable) target).getMaximum()) {
            newValue = ((Adjustable) target).getMaximum();
        }

        // Only calls setValue when the clamped value actually changed.
        if (newValue != ((Adjustable) target).getValue()) {
            ((Adjustable) target).setValue(newValue);
        }

        // Consumed even when clamping left the value unchanged.
        e.consume();
    }
}
