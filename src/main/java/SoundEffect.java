import java.applet.AudioClip;

public class SoundEffect extends DelayedTask
{

  private final AudioClip clip;

  public SoundEffect(AudioClip clip, long delay, String msg)
  {
    super(delay, msg);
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
