/**
 * An interactive embedded component that passes each canvas to its binding before its own setup.
 */
public class DelegatingPanel extends EmbeddedComponent {

	private Binding2 binding;

	@Override
	public void setCanvas(GraphCanvas canvas) {
		binding.setCanvas(canvas);
		super.setCanvas(canvas);
	}
	
	@Override
	public boolean isInteractive() {
		return true;
	}
}
