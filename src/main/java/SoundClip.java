import java.applet.AudioClip;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * A sound read from a URL and decoded once, on a line of its own: a Clip of the sound device, or
 * where the machine has none (or no free line), the stand-in line of stubs/ (SilentLine). As in
 * java.applet.AudioClip, play and loop start from the beginning and stop ends either.
 */
public class SoundClip implements AudioClip {

	private final Clip line;

	/** Throws IOException when the source is not there or is no audio. */
	public SoundClip(URL src) throws IOException {
		AudioFormat format;
		byte[] data;
		try {
			AudioInputStream in = AudioSystem.getAudioInputStream(src);
			if (in.getFormat().getEncoding() != AudioFormat.Encoding.PCM_SIGNED) {
				in = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, in);
			}
			try {
				format = in.getFormat();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				data = out.toByteArray();
			} finally {
				in.close();
			}
		} catch (UnsupportedAudioFileException e) {
			throw new IOException(src + ": " + e.getMessage());
		}
		Clip clip;
		try {
			clip = AudioSystem.getClip();
			clip.open(format, data, 0, data.length);
		} catch (Exception e) { // no sound device (IllegalArgumentException) or no free line (LineUnavailableException)
			clip = SilentLine.open(format, data);
		}
		line = clip;
	}

	public synchronized void play() {
		line.stop();
		line.setFramePosition(0);
		line.start();
	}

	public synchronized void loop() {
		line.stop();
		line.setFramePosition(0);
		line.loop(Clip.LOOP_CONTINUOUSLY);
	}

	public synchronized void stop() {
		line.stop();
	}
}
