import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Paces the frames of a canvas. Repaint requests are coalesced: while one is pending, more
 * requests add nothing, and the pending one calls target.execute() once, when the frame is due.
 * A frame is due one frame period after the previous frame started (the previous execute, or
 * begin when a paint came from elsewhere) and no sooner than the minimum gap after the previous
 * paint ended, so a slow paint still leaves the event thread time for input. GraphCanvas passes
 * 40 ms and 25 ms: at most 25 frames a second.
 */
public class FrameTimer implements RenderHook, ActionListener {

    private final Callback target;
    private final long periodNs;
    private final long gapNs;
    private final Timer timer;
    private boolean pending;
    private long lastFrame;
    private long lastEnd;

    /**
     * @param target called once per frame
     * @param periodMs the frame period in milliseconds
     * @param gapMs the least time between the end of a paint and the next frame, in milliseconds
     */
    public FrameTimer(Callback target, long periodMs, long gapMs) {
        this.target = target;
        this.periodNs = periodMs * 1000000L;
        this.gapNs = gapMs * 1000000L;
        long now = System.nanoTime();
        lastFrame = now - periodNs;
        lastEnd = now - gapNs;
        timer = new Timer((int) periodMs, this);
        timer.setRepeats(false);
    }

    public synchronized void begin() {
        lastFrame = System.nanoTime();
    }

    public synchronized void end() {
        lastEnd = System.nanoTime();
    }

    public synchronized void requestRepaint() {
        if (!pending) {
            pending = true;
            schedule(waitNs(System.nanoTime()));
        }
    }

    /** The timer fired: runs the frame, or waits longer if a paint began or ended meanwhile. */
    public void actionPerformed(ActionEvent e) {
        synchronized (this) {
            long now = System.nanoTime();
            long wait = waitNs(now);
            if (wait > 0) {
                schedule(wait);
                return;
            }
            pending = false;
            lastFrame = now;
        }
        target.execute();
    }

    private final long waitNs(long now) {
        return Math.max(lastFrame + periodNs - now, lastEnd + gapNs - now);
    }

    private final void schedule(long waitNs) {
        // Rounded up to whole milliseconds, so the timer never fires before the frame is due.
        timer.setInitialDelay((int) Math.max(0L, (waitNs + 999999L) / 1000000L));
        timer.restart();
    }
}
