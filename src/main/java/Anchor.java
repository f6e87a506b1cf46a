/**
 * The axis whose anchor value a SizeProvider is asked for.
 */
public enum Anchor {
    X_AXIS, Y_AXIS
}
