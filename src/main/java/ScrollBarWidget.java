/*
 * Places a scroll bar beside a target element. The constructor restyles the bar and wraps it in a
 * 20-pixel-wide embedded component that matches the target's layer, height, anchor and pivot. That
 * component is inserted into the group, and both it and the target are placed horizontally by one
 * Invalidator. Wheel movement over the target scrolls the bar. A property change listener on the
 * bar re-checks whether the wrapper is shown, and reset removes that listener.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollBar;

/** Wraps a scroll bar for a target element. */
public class ScrollBarWidget extends PlaceholderElement implements PropertyChangeListener{


	private final EmbeddedComponent scrollPane;
	private final Invalidator layout;
	private final JScrollBar scrollBar;
	// outside target element
	private GraphElement target;
	public ScrollBarWidget(final String label, final int x, final int y, final EmbeddedView boundsElement, final GraphCanvas group) {
        	// The scroll bar is taken from the view of the bounds element's canvas viewport; the
        	// cast throws ClassCastException if that view is not a JScrollBar.
        	this(label, x, y, boundsElement, (JScrollBar)boundsElement.getControl().viewport.getView(), group);
	}

        public ScrollBarWidget(final String label, final int x, final int y, final GraphElement target, final JScrollBar sb, final GraphCanvas group){
        	super(label);
			this.target=target;
        	this.scrollBar=sb;

    			// override buttons
    			sb.setUI(new CustomScrollBarUI());


    			scrollPane = new EmbeddedComponent(
				target.getZIndex(),
				group,
				StringTable.lookup(4793)+target.getLabel(),
    				20, target.getHeight(), sb);
    			scrollPane.addEffect(new Tween(0, 0, 0, 0));
				scrollPane.setAnchorName(target.getAnchorName());
    				scrollPane.setPivot(target.getPivot());

				setPivot(target.getPivot());
    				group.insertItem(scrollPane);

    				// listen for resize events
    				layout = new Invalidator();
    				// The layout listens to this widget's bounds, so resizing the widget lays out
    				// the target and the bar again.
    				addBoundsListener(layout);

			// add scroll pane
			layout.add(target, Orientation.HORIZONTAL, StringTable.lookup(4782));
			layout.add(scrollPane, Orientation.HORIZONTAL, StringTable.lookup(3326));
			// The bar starts hidden; the refresh at the end of the constructor shows it if it is
			// enabled.
			scrollPane.applyVisible(false);

				// listen for mouse events
				target.setListener(new MouseAdapter() {

					@Override
					public void mouseWheelMoved(final MouseWheelEvent e) {

						if(sb.isEnabled()) {
    							// Each wheel unit moves the bar by 5, so three units to scroll add
    							// 15 to its value. A disabled bar ignores the wheel.
    							sb.setValue(sb.getValue()+5*e.getUnitsToScroll());
						}
					}
				});

			// refresh on scroll bar property changes
			sb.addPropertyChangeListener(StringTable.lookup(4785), this);

			refresh();
	}

	 	public void propertyChange(final PropertyChangeEvent e) {
			refresh();
		}

		public void refresh() {
			// The wrapper is visible exactly while the bar is enabled, and the layout invalidator
			// is set again on every refresh.
			scrollPane.applyVisible(scrollBar.isEnabled()).setInvalidator(layout);
		}

        // --------------------------------------------------------
        //
        // public api
        //
        // --------------------------------------------------------

		@Override
		public void reset() {
			super.reset();
			scrollBar.removePropertyChangeListener(StringTable.lookup(4785), this);
		}

		   // fall back to the target's size
		   @Override
        	   public Dimension getSize() {

                        // get bounds
                	final Dimension s=super.getSize();
                	return (s!=null) ? s : target.getSize();
		}

			public JScrollBar getScrollBar() {
				return scrollBar;
			}

    }
