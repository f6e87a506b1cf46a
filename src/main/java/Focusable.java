/*
 * Implementers hand out one PropertyChangeSupport, through which callers attach listeners and fire
 * property changes.
 */
import java.beans.PropertyChangeSupport;

/** Provides property change support for listeners. */
public interface Focusable{
	PropertyChangeSupport getPropertyChangeSupport();
}
