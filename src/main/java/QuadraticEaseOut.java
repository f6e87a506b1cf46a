/**
 * Quadratic ease-out, 1 − (1 − p)², so progress 0.5 gives 0.75; the result depends only on
 * progress.
 */
public class QuadraticEaseOut extends Easing {

    @Override
    public float ease(float progress, long time) {
        return 1.0F - (1.0F - progress) * (1.0F - progress);
    }
}
