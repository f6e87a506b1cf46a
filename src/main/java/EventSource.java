/**
 *  An element implementing this interface is an event source and value can be accessed
 *  by calling getValue().
 */
public interface EventSource{

    /**
     * The value is an int, so callers get no fractional part from this method.
     */
    public int getValue();
}
