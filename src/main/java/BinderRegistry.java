import java.util.Hashtable;

/**
 * The binders by name. A binder keeps the state of the binding it serves, so every lookup gives a
 * new instance of the registered binder's class (each binder has a no-argument constructor).
 */
public class BinderRegistry {
    private static final Hashtable binders = new Hashtable();

    public static void register(String name, Binder binder) {
        binders.put(name, binder);
    }

    /** A new binder of the class registered under that name, or null for an unknown name. */
    public static Binder lookup(String name) {
        Binder binder = (Binder) binders.get(name);
        if (binder == null)
            return null;
        try {
            return (Binder) binder.getClass().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
