/** Animation types; an Animation.Easing can be given to any Tween. */
public final class Animation {

    private Animation() {
    }

    /** An easing as Tween.Easing: ease(progress, durationNs). */
    public interface Easing extends Tween.Easing {
    }
}
