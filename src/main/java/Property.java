/** A value of a GraphElement that can be read and written by name of its type (e.g. LayerPanel.SCALE_PROPERTY). */
public interface Property<T> {

	T getValue(PaintContext context, GraphElement element);

	void setValue(T value, PaintContext context, GraphElement element);
}
