import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * A task due at an absolute System.nanoTime() deadline (0 = due now), with an optional name by
 * which pending tasks are cancelled. run() is what the queue calls; by default it calls replay().
 */
public class DelayedTask implements Delayed, Runnable {

	private final long deadline;
	private final String name;

	public DelayedTask(long deadlineNanos, String name) {
		this.deadline = deadlineNanos;
		this.name = name;
	}

	public void run() {
		replay();
	}

	public void replay() {
	}

	public String getName() {
		return name;
	}

	public long getDeadline() {
		return deadline;
	}

	public long getDelay(TimeUnit unit) {
		return unit.convert(deadline - FontFactory.nanoTime(), TimeUnit.NANOSECONDS);
	}

	public int compareTo(Delayed o) {
		long d = deadline - ((DelayedTask) o).deadline;
		return d < 0 ? -1 : d > 0 ? 1 : 0;
	}
}
