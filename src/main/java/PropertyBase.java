/** The base of the element properties; subclasses read and write the value. */
public abstract class PropertyBase<T> implements Property<T> {
}
