import java.applet.AudioClip;

public class GatedSoundEffect extends SoundEffect
{

  private Condition gate;

  public GatedSoundEffect(AudioClip clip, long delay, String msg, Condition gate)
  {
    super(clip, delay, msg);
    this.gate = gate;
  }


  @Override
  public void play()
  {
    if (gate.check()) {
      super.play();
    }
  }

}
