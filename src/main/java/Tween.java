import java.awt.Point;

/**
 * One step of an element's animation: a target state (position, opacity, scale, rotation) and the
 * time it takes to get there from the state before it. GraphElement keeps the reached state and a
 * queue of tweens; the first queued one runs from its start time for its duration, eased.
 * <p>
 * Durations are given in milliseconds; times are System.nanoTime nanoseconds, the clock of
 * GraphCanvas.getTime and PaintContext.getFrameTime. A field left unset (x or y Integer.MAX_VALUE,
 * alpha below 0, scale or rotation NaN) is taken from the tween before it by mergeFrom.
 * <p>
 * The position is where the element's centre goes (ComponentBuilder.centerAtSize), in the
 * coordinates of the canvas, or of the anchor element's centre for an element with an anchor
 * name. Rotation (radians) and scale turn about that point.
 */
public class Tween {

    /** Maps linear progress 0..1 to eased progress; durationNs is the whole duration of the tween. */
    public interface Easing {
        float ease(float t, long durationNs);
    }

    public int x;
    public int y;
    /** Opacity 0..255; below 0 keeps the previous tween's opacity. */
    public int alpha;
    /** Once this tween is the element's reached state, the canvas takes the element off. */
    public boolean removing;
    protected float scale;
    protected float rotation;

    private final long durationNs;
    private long startTime;
    private boolean started;
    private Easing easing;
    private Invalidator invalidator;

    /** The complete state at (x, y), reached at once: scale 1, no rotation, opaque. */
    public Tween(int x, int y) {
        this(0, x, y, 1f, 0f, 255, false);
    }

    public Tween(int durationMs, int x, int y, int alpha) {
        this(durationMs, x, y, 1f, 0f, alpha, false);
    }

    public Tween(int durationMs, int x, int y, float scale, float rotation, int alpha, boolean removing) {
        this.durationNs = durationMs * 1000000L;
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotation = rotation;
        this.alpha = alpha;
        this.removing = removing;
    }

    public void start(long nowNs) {
        startTime = nowNs;
        started = true;
    }

    public long getEndTime() {
        return startTime + durationNs;
    }

    public boolean isFinished(long nowNs) {
        return started && nowNs - getEndTime() >= 0;
    }

    /** Linear progress 0..1 now; 0 before start, 1 for a tween without duration. */
    public float progress() {
        return progressAt(System.nanoTime());
    }

    private final float progressAt(long nowNs) {
        if (durationNs <= 0)
            return 1;
        if (!started)
            return 0;
        long elapsed = nowNs - startTime;
        if (elapsed <= 0)
            return 0;
        if (elapsed >= durationNs)
            return 1;
        return (float) ((double) elapsed / durationNs);
    }

    /**
     * The state between from (progress 0) and this tween (progress 1), eased, as a started tween
     * without duration. Stepping (step true) cancels the removal flag; otherwise the flag of the
     * side that is reached is kept.
     */
    public Tween interpolate(Tween from, float progress, boolean step) {
        float t = easing == null ? progress : easing.ease(progress, durationNs);
        Point p = positionAt(from, t);
        Tween result = new Tween(0, p.x, p.y, from.scale + (scale - from.scale) * t,
                from.rotation + (rotation - from.rotation) * t,
                lerpInt(from.getOpacity(), getOpacity(), t),
                step ? false : progress >= 1 ? removing : from.removing);
        result.start(System.nanoTime());
        return result;
    }

    /** The position at eased progress t on the way from the other tween; a straight line here. */
    public Point positionAt(Tween from, float t) {
        return new Point(lerpInt(from.x, x, t), lerpInt(from.y, y, t));
    }

    protected static int lerpInt(int a, int b, float t) {
        return (int) Math.round(lerp(a, b, t));
    }

    protected static double lerp(int a, int b, float t) {
        return a + (b - (double) a) * t;
    }

    private final int getOpacity() {
        return alpha < 0 ? 255 : alpha;
    }

    /** Takes every unset field from the previous tween. */
    public void mergeFrom(Tween previous) {
        if (previous == null)
            return;
        if (x == Integer.MAX_VALUE)
            x = previous.x;
        if (y == Integer.MAX_VALUE)
            y = previous.y;
        if (alpha < 0)
            alpha = previous.alpha;
        if (Float.isNaN(scale))
            scale = previous.scale;
        if (Float.isNaN(rotation))
            rotation = previous.rotation;
    }

    /** True if the target states differ; timing, easing and the flag are not compared. */
    public boolean differs(Tween other) {
        return x != other.x || y != other.y || alpha != other.alpha
                || Float.compare(scale, other.scale) != 0 || Float.compare(rotation, other.rotation) != 0;
    }

    /** True when no field is left unset. */
    public boolean isValid() {
        return x != Integer.MAX_VALUE && y != Integer.MAX_VALUE && alpha >= 0
                && !Float.isNaN(scale) && !Float.isNaN(rotation);
    }

    public boolean isRemoving() {
        return removing;
    }

    public void setEasing(Easing easing) {
        this.easing = easing;
    }

    /** The layout to revalidate when this tween ends. */
    public void setInvalidator(Invalidator invalidator) {
        this.invalidator = invalidator;
    }

    /** Called when this tween has ended or was cut short. */
    public void fireEnd(GraphElement element) {
        Invalidator i = invalidator;
        if (i != null)
            i.consume(element);
    }

    /** Called when this tween starts running; nothing listens for that. */
    public void fireFinish(GraphElement element) {
    }

    /**
     * Applies this state to the context: moves to the position, turns, scales, moves back by half
     * the element's size so the element (drawn from 0,0) is centred, and multiplies the opacity.
     * When drawn for an anchored element (predict), the context is left at the position itself, so
     * the anchored element's coordinates start at this element's centre.
     */
    public void draw(PaintContext n, boolean predict, GraphElement e) {
        n.setOffset(x, y);
        n.rotate(rotation, 0, 0);
        n.setScale(scale, scale);
        if (!predict && e != null)
            n.setBufferOffset(-(e.getWidth() / 2), -(e.getHeight() / 2));
        if (alpha >= 0 && alpha < 255)
            n.setAlphaFactor(alpha / 255f);
    }

    /** Draws the state between primary and this tween at the frame time of the context. */
    public void drawTween(Tween primary, PaintContext n, boolean predict, GraphElement e) {
        interpolate(primary, progressAt(n.getFrameTime()), false).draw(n, predict, e);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[x=" + x + ",y=" + y + ",alpha=" + alpha + ",scale=" + scale
                + ",rotation=" + rotation + ",durationMs=" + durationNs / 1000000L + ",started=" + started
                + ",visible=" + removing + "]";
    }
}
