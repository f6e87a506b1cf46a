import java.awt.Frame;

/** Takes the commands the user activates in a ControlComponent (ControlComponent.addClickListener). */
public interface ClickListener {

	/** Runs a text command; returns false if the command is not handled here. */
	boolean handleCommand(DebugStats stats, Context manager, Frame frame, ControlComponent component, String text,
			boolean secure, boolean dispatchSystemEvents, boolean performEditOverride, boolean b);
}
