/**
 * Lap timing of one frame: created at its start; endLap() takes the lap time, getCurrentSpan() is
 * the lap in ms since the last startLap(), and startLap() begins the next lap after the logging.
 */
public class TimingLog {

	private final long created = System.nanoTime();
	private long lapStart = created;
	private long lapEnd = created;

	public void endLap() {
		lapEnd = System.nanoTime();
	}

	public double getCurrentSpan() {
		return (lapEnd - lapStart) / 1000000d;
	}

	public long getTotalNanos() {
		return System.nanoTime() - created;
	}

	public void startLap() {
		lapStart = System.nanoTime();
	}
}
