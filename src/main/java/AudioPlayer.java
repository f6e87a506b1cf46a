import java.applet.AudioClip;

/** Plays, loops and stops clips for those that hold several (ClipPool); a null clip, a sound that is not there, is skipped. */
public class AudioPlayer {

	public static final AudioPlayer instance = new AudioPlayer();

	public void play(AudioClip clip) {
		if (clip != null) {
			clip.play();
		}
	}

	public void loop(AudioClip clip) {
		if (clip != null) {
			clip.loop();
		}
	}

	public void stop(AudioClip clip) {
		if (clip != null) {
			clip.stop();
		}
	}
}
