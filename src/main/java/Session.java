import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

/**
 * The client side of the toolkit: resources loaded by name from a base folder or URL, timers on
 * the event thread, the frame pacing of the canvas, the session id, and the messages to and from
 * the server.
 */
public class Session extends DebugStats {

	/** Frame period in ms. */
	private static final float FRAME_PERIOD = 40f;

	private final URL base;
	private final String sessionId = UUID.randomUUID().toString();
	private final Hashtable icons = new Hashtable();
	private final Hashtable clips = new Hashtable();
	private final SoundQueue timers = new SoundQueue();
	private final MessageFactory messageFactory = new MessageFactory();
	private final EventBus eventBus = new EventBus();
	private final ServerConnection server = new ServerConnection(eventBus);

	/** base: a folder, or a URL (e.g. http: or jar:) that resource names are resolved against. */
	public Session(String base) {
		if (!base.endsWith("/")) {
			base += "/";
		}
		try {
			URL url;
			try {
				url = new URL(base);
			} catch (MalformedURLException e) {
				url = new File(base).toURI().toURL();
			}
			this.base = url;
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(base);
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public MessageFactory getMessageFactory() {
		return messageFactory;
	}

	/** Delivers the messages that come from the server (answers and updates sent back) to their subscribers. */
	public EventBus getEventBus() {
		return eventBus;
	}

	/** Hands the message to the server. */
	public void send(ProtocolMessage message) {
		server.send(message);
	}

	/** The canvas painted a frame that changed something: it gets its next one after the rest of the period. */
	public void onFrame(final Callback canvas, float frameMillis) {
		long delay = (long) Math.max(0f, FRAME_PERIOD - frameMillis);
		schedule(new DelayedTask(FontFactory.nanoTime() + TimeUnit.MILLISECONDS.toNanos(delay), null) {
			public void run() {
				canvas.execute();
			}
		});
	}

	public void logError(String msg, Throwable t, Object context) {
		System.err.println(context == null ? msg : msg + ' ' + context);
		if (t != null) {
			t.printStackTrace();
		}
	}

	/** An item with a Swing component took the focus; nothing to do here. */
	public void onFocus(GraphCanvas canvas) {
	}

	/** Runs the task at its deadline on the event thread. */
	public void schedule(final DelayedTask task) {
		timers.enqueue(new DelayedTask(task.getDeadline(), task.getName()) {
			public void run() {
				EventQueue.invokeLater(task);
			}
		});
	}

	/** Drops the pending tasks of that name. */
	public void cancelTask(String name) {
		timers.stopByName(name);
	}

	/** The image of that name (cached); Icon.NONE when there is none. */
	public Icon getIcon(String name) {
		Icon icon = (Icon) icons.get(name);
		if (icon == null) {
			icon = read(name);
			icons.put(name, icon);
		}
		return icon;
	}

	public Icon getImage(String name, ImageObserver obs) {
		return getIcon(name);
	}

	public Icon load(String path) {
		return getIcon(path);
	}

	public Icon loadIcon(String name, GraphCanvas canvas) {
		return getIcon(name);
	}

	public Icon loadImage(String name, GraphCanvas canvas) {
		return getIcon(name);
	}

	/** The background image of a canvas. */
	public Icon createLayer(String name, GraphCanvas canvas) {
		return getIcon(name);
	}

	/** The shared clip of that sound (cached); null when there is none. */
	public AudioClip getClip(String src) {
		AudioClip clip = (AudioClip) clips.get(src);
		if (clip == null) {
			clip = createClip(src);
			if (clip != null) {
				clips.put(src, clip);
			}
		}
		return clip;
	}

	/** A new clip of that sound, independent of the others (for overlapping plays); null when there is none. */
	public AudioClip createClip(String src) {
		try {
			return new SoundClip(resolve(src));
		} catch (IOException e) {
			return null;
		}
	}

	private URL resolve(String name) throws MalformedURLException {
		return new URL(base, name);
	}

	/** Reads the image (synchronously) and its metadata, name + ".properties" beside it if present. */
	private Icon read(String name) {
		BufferedImage image;
		try {
			image = ImageIO.read(resolve(name));
		} catch (IOException e) {
			image = null;
		}
		if (image == null) {
			return Icon.NONE;
		}
		Properties metadata = new Properties();
		try {
			InputStream in = resolve(name + ".properties").openStream();
			try {
				metadata.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// no metadata
		}
		return new Icon(image, metadata);
	}
}
