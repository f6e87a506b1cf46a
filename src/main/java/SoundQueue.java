import java.util.Iterator;
import java.util.concurrent.DelayQueue;

/**
 * Runs queued tasks (sound effects, and the Session's timers) at their deadlines, on a daemon
 * thread of its own. Stopping drops pending tasks; a clip already playing goes on.
 */
public class SoundQueue {

	private final DelayQueue queue = new DelayQueue();

	public SoundQueue() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						((DelayedTask) queue.take()).run();
					} catch (InterruptedException e) {
						return;
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public void enqueue(DelayedTask task) {
		queue.add(task);
	}

	/** Drops the pending tasks with that name. */
	public void stopByName(String name) {
		for (Iterator i = queue.iterator(); i.hasNext();) {
			String taskName = ((DelayedTask) i.next()).getName();
			if (name == null ? taskName == null : name.equals(taskName)) {
				i.remove();
			}
		}
	}

	public void stopAll() {
		queue.clear();
	}
}
