/**
 * Callback that receives the new width and height after a size change.
 */
public interface OffsetReceiver {

	void onSizeChanged(int width, int height);

}
