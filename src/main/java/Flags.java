/** The caret-blink phase shared by the canvas-drawn editors; RepaintTracker toggles it. */
public final class Flags {

	static volatile boolean caretVisible = true;

	private Flags() {
	}

	public static boolean isCaretVisible() {
		return caretVisible;
	}
}
