import java.awt.Shape;

/**
 * A tween whose subclasses choose the path (positionAt) from the state before it to this one,
 * e.g. ArcMotion and CurvedConnector. The arguments are those of Tween: duration in ms, target
 * centre, then scale, rotation, alpha (below 0 keeps the previous opacity) and the removal flag;
 * optionally the shape the element takes at the end.
 */
public class ShapeTween extends Tween {

    /** The shape at the end of the path, or null. */
    protected final Shape shape;

    /** Moves to (x, y) in durationMs, keeping the opacity; scale 1, no rotation. */
    public ShapeTween(int durationMs, int x, int y) {
        this(durationMs, x, y, 1f, 0f, -1, false);
    }

    public ShapeTween(int durationMs, int x, int y, float scale, float rotation, int alpha, boolean removing) {
        this(durationMs, x, y, scale, rotation, alpha, removing, null);
    }

    public ShapeTween(int durationMs, int x, int y, float scale, float rotation, int alpha, boolean removing,
            Shape shape) {
        super(durationMs, x, y, scale, rotation, alpha, removing);
        this.shape = shape;
    }
}
