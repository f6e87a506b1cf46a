/**
 * Something that must know the canvas its component is shown on (DelegatingPanel hands it on).
 */
public interface Binding2 {

	void setCanvas(GraphCanvas canvas);
}
