/**
 * Something that must know the canvas its component is shown on (DelegatingPanel hands it on).
 */
public interface CanvasAware {

	void setCanvas(GraphCanvas canvas);
}
