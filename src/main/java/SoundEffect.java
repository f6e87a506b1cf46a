/*
 * Delayed task whose play and replay both play its audio clip.
 */
import java.applet.AudioClip;

public class SoundEffect extends DelayedTask
{

  private final AudioClip clip;

  public SoundEffect(AudioClip clip, long deadline, String name)
  {
    super(deadline, name);
    this.clip = clip;
  }


  public void play()
  {
    clip.play();
  }


  public void replay()
  {
    play();
  }

}
