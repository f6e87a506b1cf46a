/*
 * Stands in for the sound device's output line (a javax.sound.sampled.Clip) where the machine has
 * none: SoundClip falls back to it. It takes the decoded audio and drops it at the audio's pace, so
 * that a start runs for the length of the audio and a loop until it is stopped; nothing is heard.
 * Of the Clip it answers the members SoundClip calls (setFramePosition, start, loop, stop) and
 * isRunning; the others throw UnsupportedOperationException. The lines opened so far are listed in
 * `opened`, each counting its starts: that is what can be seen of the plays without a device.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Clip;

public class SilentLine implements InvocationHandler {

	/** The stand-in lines opened so far, oldest first. */
	public static final Vector opened = new Vector();

	private final float frameRate;
	private final int frames;
	private int position;
	/** Frames to drop from the latest start on (Long.MAX_VALUE: an endless loop); 0 once stopped. */
	private long length;
	private long startedAt;
	/** How often the line was started (start or loop). */
	public volatile int starts;

	private SilentLine(AudioFormat format, byte[] data) {
		frameRate = format.getFrameRate();
		frames = data.length / format.getFrameSize();
	}

	/** A Clip open with the audio (data in format), that drops it. */
	public static Clip open(AudioFormat format, byte[] data) {
		SilentLine line = new SilentLine(format, data);
		opened.add(line);
		return (Clip) Proxy.newProxyInstance(SilentLine.class.getClassLoader(), new Class[] { Clip.class }, line);
	}

	/** Hands a call on the Clip to the method of this class of the same name and parameters. */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getName().equals("equals")) {
			return Boolean.valueOf(proxy == args[0]);
		}
		try {
			return getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(this, args);
		} catch (NoSuchMethodException e) {
			throw new UnsupportedOperationException("Clip." + method.getName());
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	public synchronized void setFramePosition(int frame) {
		position = frame;
	}

	/** Plays from the frame position to the end. */
	public synchronized void start() {
		begin(frames - position);
	}

	/** Plays to the end and count times more from the start; LOOP_CONTINUOUSLY until stopped. */
	public synchronized void loop(int count) {
		begin(count == Clip.LOOP_CONTINUOUSLY ? Long.MAX_VALUE : frames - position + (long) count * frames);
	}

	public synchronized void stop() {
		length = 0;
	}

	/** Whether audio is being dropped: the latest start has not reached its end nor been stopped. */
	public synchronized boolean isRunning() {
		return (System.nanoTime() - startedAt) * (double) frameRate / 1e9 < length;
	}

	private void begin(long frameCount) {
		length = frameCount;
		startedAt = System.nanoTime();
		starts++;
	}
}
