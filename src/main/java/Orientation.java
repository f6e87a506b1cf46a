/**
 * The axis of a stacked layout or of a slider; compared by identity.
 */
public enum Orientation {
    HORIZONTAL, VERTICAL
}
