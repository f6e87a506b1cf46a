/*
 * Sound effect that plays its clip only if its gate condition checks true at play time.
 */
import java.applet.AudioClip;

public class GatedSoundEffect extends SoundEffect
{

  private Condition gate;

  public GatedSoundEffect(AudioClip clip, long deadline, String name, Condition gate)
  {
    super(clip, deadline, name);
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
