import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out increasing ids for embedded views; they become the views' z-index, above the 15000
 * that plain components use, so later views stack on top.
 */
public final class ComponentRegistry {

	public static final ComponentRegistry shared = new ComponentRegistry();

	private final AtomicInteger next = new AtomicInteger(20000);

	public int nextId() {
		return next.getAndIncrement();
	}
}
