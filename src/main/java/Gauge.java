/*
 * Shows a GaugeModel as a graph element and lets the pointer set its value. The constructors fill
 * in the model. The element listens to its own bounds, so a resize copies its width and height
 * into the model, and draw paints the model at the local origin. While the enabled flag is set,
 * presses and drags turn the local x coordinate into a fraction that becomes the model's value.
 */
import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.Set;

public class Gauge extends GraphElement{

	 private final GaugeModel model;
	 private boolean enabled;

	public Gauge(final int z, final String name, final String title, final String subtitle, final float current, final Session session, final int segments) {
		this(z, name, title, subtitle, current, session, null, segments);
        }

	 public Gauge(final int z, final String name, final String title, final String subtitle, final float current, final Session session, final ImageObserver target, final int segments) {
		super(z, name);
		// The gauge registers itself as its own bounds listener, which is how componentResized
		// keeps the model's size equal to the element's.
		addBoundsListener(this);
		model = new GaugeModel(session, target);
		model.setTitle(title);
		model.setSubtitle(subtitle);
		model.setValue(current);
		model.setSegments(segments);
		model.setUnit(StringTable.lookup(68325));
		setSize(500, 22);
		enabled = true;
	 }

	 public void setColor(final Color color) {
		model.setColor(color);
	 }

	 public void setFramed(final boolean framed) {
		model.setFramed(framed);
	 }

	 public void setAlpha(final int alpha) {
		model.setAlpha(alpha);
	 }

	 public void setTextColor(final Color color) {
		model.setTextColor(color);
	 }

	 @Override
        protected void draw(final PaintContext host) {
		model.draw(host.getGraphics(), 0, 0);
	 }

	 @Override
	 public void componentResized(final ComponentEvent e) {
		model.setWidth(super.getWidth());
		model.setHeight(super.getHeight());
	 }

	 @Override
	 public boolean hasValue() {
		// Reports the same flag that setEnabled writes, and dispatchMouse ignores all events while
		// it is false.
		return enabled;
	 }

	 /** Returns the current value. */
	public float getLevel() {
		return model.getValue();
	 }

        public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
        }

	     @Override
        public void dispatchMouse(final MouseEvent e) {
		if (!enabled) {
			return;
		}
		if ((e.getID() == MouseEvent.MOUSE_PRESSED) || (e.getID() == MouseEvent.MOUSE_DRAGGED)) {
			final Point2D t = toLocalPoint(e.getX(), e.getY());
			final int x = (int) t.getX();
			final int max = model.getMax();
			// x is measured from model.getMin() and is accepted only from 0 to getMax(). With min
			// 10 and max 200, a press at local x 110 gives val 100 and a value of 0.5; a press at
			// x 5 or x 215 is ignored.
			final int val = x - model.getMin();
			if ((val >= 0) && (val <= max)) {
				model.setValue(val / (float) max);
			}
		}
	 }

	 @Override
        public void collectNodes(final Set col) {
		model.collectNodes(col);
	 }

	 /** Returns title, value and subtitle separated by slashes. */
	 public String toConfigString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(model.getTitle()).append('/');
		// The middle field is the model's float value, so a title A, a value of half and a
		// subtitle B give "A/0.5/B".
		sb.append(getLevel()).append('/');
		sb.append(model.getSubtitle());
		return sb.toString();
	 }

	 public String getName() {
		return model.getTitle();
	 }

	 public void setName(String t) {
		if (t != null) {
			// Removes every occurrence of string table entry 3934 before storing; a null title
			// goes to the model unchanged.
			t=t.replace(StringTable.lookup(3934), "");
		}
		model.setTitle(t);
	 }

	 public String getValue() {
		return model.getSubtitle();
	 }

	 public void setValue(String s) {
		if (s != null) {
			s=s.replace(StringTable.lookup(3934), "");
		}
		model.setSubtitle(s);
	}

	 public void setMarkerPosition(final int position) {
		// Only forwards the position to the model.
		model.setPosition(position);
	}

}
