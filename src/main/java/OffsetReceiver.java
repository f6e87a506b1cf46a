/**
 * Callback that receives the component's screen x and y (its transform's translation plus the
 * host's position) on every draw.
 */
public interface OffsetReceiver {

	void setScreenOffset(int x, int y);

}
