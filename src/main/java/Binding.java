/*
 * The state of a Checkable: selected or not, with the image keys its box shows in each state. It is
 * Swing's toggle-button model, so every change fires an ItemEvent with the model itself as source
 * (what RadioGroup listens to), and a click of the box fires an ActionEvent without a command.
 */
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JToggleButton;

public class Binding extends JToggleButton.ToggleButtonModel {

	private static final long serialVersionUID = 1L;
	private final Checkable box;
	private final String imageOnKey, imageOffKey;
	private ActionListener actionListener;

	/** Registers itself as the box's model; valueOn and valueOff are the box's text values, unused here. */
	public Binding(Checkable box, String imageOnKey, String imageOffKey, String valueOn, String valueOff,
			boolean selected) {
		this.box = box;
		this.imageOnKey = imageOnKey;
		this.imageOffKey = imageOffKey;
		setSelected(selected);
		box.setActionModel(this);
		showState();
		addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				showState();
			}
		});
	}

	/** The state is read again rather than taken from the event: a listener may have changed it since. */
	private final void showState() {
		box.setShownImage(isSelected() ? imageOnKey : imageOffKey);
	}

	/** Replaces the listener told of clicks. */
	public void setActionListener(ActionListener listener) {
		if (actionListener != null)
			removeActionListener(actionListener);
		actionListener = listener;
		if (listener != null)
			addActionListener(listener);
	}
}
