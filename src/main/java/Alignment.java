/**
 * A point of a rectangle: a corner, the middle of a side, or the centre. GraphElement moves an
 * element by half its size towards it; Invalidator places a child in its slot by it. The one-letter
 * names are the ones Invalidator's rules use:
 * <pre>
 *          left   centre  right
 * top       g       b       f
 * middle    e       a       d
 * bottom    i       c       h
 * </pre>
 */
public enum Alignment {
    NORTH, NORTH_EAST, NORTH_WEST, EAST, WEST, SOUTH, SOUTH_EAST, SOUTH_WEST, CENTER;

    public static final Alignment TOP_LEFT = NORTH_WEST;
    /** Images are put at the top left unless an alignment is set. */
    public static final Alignment DEFAULT = NORTH_WEST;
    public static final Alignment LEFT = WEST;
    public static final Alignment RIGHT = EAST;

    public static final Alignment a = CENTER;
    public static final Alignment b = NORTH;
    public static final Alignment c = SOUTH;
    public static final Alignment d = EAST;
    public static final Alignment e = WEST;
    public static final Alignment f = NORTH_EAST;
    public static final Alignment g = NORTH_WEST;
    public static final Alignment h = SOUTH_EAST;
    public static final Alignment i = SOUTH_WEST;

    public boolean isHorizontallyCentered() {
        return this == NORTH || this == CENTER || this == SOUTH;
    }

    public boolean isRightAligned() {
        return this == NORTH_EAST || this == EAST || this == SOUTH_EAST;
    }

    public boolean isVerticallyCentered() {
        return this == WEST || this == CENTER || this == EAST;
    }

    public boolean isBottomAligned() {
        return this == SOUTH_WEST || this == SOUTH || this == SOUTH_EAST;
    }

    /** The point across the centre: NORTH gives SOUTH, NORTH_WEST gives SOUTH_EAST, CENTER itself. */
    public Alignment getOpposite() {
        switch (this) {
            case NORTH: return SOUTH;
            case NORTH_EAST: return SOUTH_WEST;
            case NORTH_WEST: return SOUTH_EAST;
            case EAST: return WEST;
            case WEST: return EAST;
            case SOUTH: return NORTH;
            case SOUTH_EAST: return NORTH_WEST;
            case SOUTH_WEST: return NORTH_EAST;
            default: return CENTER;
        }
    }
}
