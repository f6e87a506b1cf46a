/*
 * Builds size clips for one source, the first from getClip and the rest from createClip, and
 * drives them through AudioPlayer.instance: play cycles through them, loop starts the next unused
 * clip, stop undoes the latest play or loop, and stopAll stops every clip.
 */
import java.applet.AudioClip;

/*
 * Plays several copies of the same clip so that plays can overlap.
 */
public class ClipPool implements AudioClip {
  private AudioClip[ ] clips;
  private int playing = 0;
  private int looping = 0;

  public ClipPool( String src, int size, Session session) 
  {
    clips = new AudioClip[ size ];
    for (int i = 0; i < size; i++) {
      clips[i] = i == 0 ? session.getClip(src) : session.createClip(src);
      // A clip that comes back null is reported and left in the array; stopAll reports null
      // entries instead of stopping them.
      if (clips[i] == null) {
        System.out.println( StringTable.get(118250) + src );
      }
    }
  }

  public synchronized void play() {
    // With three clips, the fourth play reuses clips[0].
    AudioPlayer.instance.play(clips[playing++ % clips.length]);
  }

  public synchronized void loop() 
  {
 
    if (looping < clips.length) {
      AudioPlayer.instance.loop(clips[looping++]);
    }
    else looping++;
    
    // Resetting playing makes the next stop end the latest loop instead of a play.
    playing = 0;
  }

  public synchronized void stop() 
  {
    
    if (playing > 0) AudioPlayer.instance.stop(clips[(--playing) % clips.length]);
    else {
      looping--;
      if (looping < 0) looping = 0;
      if (looping < clips.length) AudioPlayer.instance.stop(clips[looping]);
    }
  }
  
  public synchronized void stopAll() 
  {
    for (int i = 0; i < clips.length; i++) {
      if (clips[i] == null) System.out.println( StringTable.get(118231) );
      else {
        AudioPlayer.instance.stop(clips[i]);
      }
    }
  }

}
