import java.awt.Component;

/**
 * An interactive embedded component that passes each canvas to its delegate before its own setup.
 */
public class DelegatingPanel extends EmbeddedComponent {

	private CanvasAware delegate;

	public DelegatingPanel(int z, GraphCanvas host, String name, Component component, CanvasAware delegate) {
		super(z, host, name, component);
		this.delegate = delegate;
	}

	@Override
	public void setCanvas(GraphCanvas canvas) {
		delegate.setCanvas(canvas);
		super.setCanvas(canvas);
	}
	
	@Override
	public boolean isInteractive() {
		return true;
	}
}
