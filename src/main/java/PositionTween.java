/**
 * A tween that sets only some fields: a position, or an opacity. The others are left unset and
 * are taken from the tween before it (Tween.mergeFrom); isValid is false until then.
 */
public class PositionTween extends Tween {

    /** Moves to (x, y) at once; Integer.MAX_VALUE keeps that axis. */
    public PositionTween(int x, int y) {
        this(0, x, y);
    }

    /** Fades to alpha; a true flag takes the element off the canvas once the fade is reached. */
    public PositionTween(int durationMs, int alpha, boolean removing) {
        super(durationMs, Integer.MAX_VALUE, Integer.MAX_VALUE, Float.NaN, Float.NaN, alpha, removing);
    }

    public PositionTween(int durationMs, int x, int y) {
        super(durationMs, x, y, Float.NaN, Float.NaN, -1, false);
    }
}
