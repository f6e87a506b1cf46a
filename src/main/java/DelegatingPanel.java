import java.awt.Component;

/**
 * An interactive embedded component that passes each canvas to its binding before its own setup.
 */
public class DelegatingPanel extends EmbeddedComponent {

	private Binding2 binding;

	public DelegatingPanel(int z, GraphCanvas host, String name, Component component, Binding2 binding) {
		super(z, host, name, component);
		this.binding = binding;
	}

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
