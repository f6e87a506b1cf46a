import java.awt.Component;

/** Is told which Component really displays the canvas it is drawn on. */
public interface ComponentAware {

	void setDisplayComponent(Component display);
}
