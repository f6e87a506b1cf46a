/**
 * Told by GraphCanvas when a paint begins and ends, and asked for the next frame. begin and end
 * need not come in pairs: a paint that returns early calls end without begin.
 */
public interface RenderHook {

    public void begin();

    public void end();

    /** Asks for a repaint; requests are coalesced into frames. */
    public void requestRepaint();
}
