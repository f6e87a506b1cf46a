/**
 * Lap timing of one frame: created at its start; start() takes the lap time, getCurrentSpan() is
 * the lap in ms since the last stop(), and stop() begins the next lap after the logging.
 */
public class TimingLog {

	private final long created = System.nanoTime();
	private long lapStart = created;
	private long lapEnd = created;

	public void start() {
		lapEnd = System.nanoTime();
	}

	public double getCurrentSpan() {
		return (lapEnd - lapStart) / 1000000d;
	}

	public long getTotalNanos() {
		return System.nanoTime() - created;
	}

	public void stop() {
		lapStart = System.nanoTime();
	}
}
