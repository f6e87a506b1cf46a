import static org.junit.Assert.*;

import java.applet.AudioClip;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** There is no sound device here: each clip plays on a stand-in line (SilentLine) that counts its starts. */
public class SoundTest {

	private final CanvasFixture f = new CanvasFixture(100, 100);

	/** Writes one second of 8 kHz 16-bit silence into the session's folder. */
	private String wav(String name) throws Exception {
		AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
		AudioInputStream pcm = new AudioInputStream(new ByteArrayInputStream(new byte[16000]), format, 8000);
		AudioSystem.write(pcm, AudioFileFormat.Type.WAVE, new File(f.folder, name));
		return name;
	}

	/** The line of the i-th clip made so far (each clip opens its line when it is made). */
	private static SilentLine line(int i) {
		return (SilentLine) SilentLine.opened.get(i);
	}

	private static void await(SilentLine line, int starts) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; line.starts < starts; Thread.sleep(5)) {
			assertTrue("waiting for a play", System.currentTimeMillis() < end);
		}
	}

	@Test
	public void aPoolPlaysItsClipsInTurnLoopsTheNextUnusedOneStopsTheLatestAndReportsMissingClips() throws Exception {
		int n = SilentLine.opened.size();
		ClipPool pool = new ClipPool(wav("beep.wav"), 3, f.session);
		SilentLine first = line(n), second = line(n + 1), third = line(n + 2);
		for (int i = 0; i < 4; i++) {
			pool.play();
		}
		assertEquals(2, first.starts); // the fourth play reuses the first clip
		assertEquals(1, second.starts);
		assertEquals(1, third.starts);
		pool.stop(); // the latest play was on the first clip
		assertFalse(first.isRunning());
		assertTrue(second.isRunning() && third.isRunning());
		pool.loop();
		pool.loop();
		assertEquals(3, first.starts); // the loops take the first and the second clip
		assertEquals(2, second.starts);
		pool.stop(); // ends the latest loop
		assertFalse(second.isRunning());
		assertTrue(first.isRunning() && third.isRunning());
		pool.stopAll();
		assertFalse(first.isRunning() || third.isRunning());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			ClipPool missing = new ClipPool("none.wav", 2, f.session);
			missing.play();
			missing.loop();
			missing.stop();
			missing.stopAll();
		} finally {
			System.setOut(stdout);
		}
		String made = StringTable.get(118250) + "none.wav" + System.lineSeparator();
		String stopped = StringTable.get(118231) + System.lineSeparator();
		assertEquals(made + made + stopped + stopped, out.toString());
	}

	@Test
	public void queuedEffectsPlayAfterTheirDelayInDeadlineOrderAndStoppingDropsTheWaitingOnes() throws Exception {
		String src = wav("beep.wav");
		int n = SilentLine.opened.size();
		AudioClip a = f.session.getClip(src), b = f.session.createClip(src), marker = f.session.createClip(src);
		assertSame(a, f.session.getClip(src));
		long queued = System.nanoTime();
		f.canvas.playSound(a, 200, "late");
		f.canvas.playSound(b, 20, "early");
		await(line(n + 1), 1);
		assertEquals(0, line(n).starts);
		await(line(n), 1);
		assertTrue(System.nanoTime() - queued >= 200000000L);

		// the marker is due last: once it has played, a stopped effect would have played too
		f.canvas.playSound(a, 20, "dropped");
		f.canvas.playSound(b, 20, null);
		f.canvas.stopSound("dropped");
		f.canvas.playSound(marker, 60, "marker");
		await(line(n + 2), 1);
		assertEquals(1, line(n).starts);
		assertEquals(2, line(n + 1).starts);

		f.canvas.playSound(a, 20, "dropped");
		f.canvas.playSound(b, 20, null);
		f.canvas.stopAllSounds();
		f.canvas.playSound(marker, 60, "marker");
		await(line(n + 2), 2);
		assertEquals(1, line(n).starts);
		assertEquals(2, line(n + 1).starts);
	}

	@Test
	public void aGatedEffectPlaysOnlyIfItsConditionHoldsWhenItIsDue() throws Exception {
		String src = wav("beep.wav");
		int n = SilentLine.opened.size();
		AudioClip gated = f.session.getClip(src), marker = f.session.createClip(src);
		final AtomicBoolean open = new AtomicBoolean(false);
		Condition gate = new Condition() {
			public boolean check() {
				return open.get();
			}
		};
		f.canvas.playSoundWithCallback(gated, 200, "gated", gate);
		open.set(true); // opened after queueing, before it is due
		await(line(n), 1);

		open.set(false);
		f.canvas.playSoundWithCallback(gated, 20, "gated", gate);
		f.canvas.playSound(marker, 60, "marker");
		await(line(n + 1), 1);
		assertEquals(1, line(n).starts);
	}
}
