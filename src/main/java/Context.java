/** A layout engine for the canvas; GraphCanvas keeps one through getLayoutEngine(). */
public interface Context {
}
