import java.awt.Color;

/** Application switches and parsing helpers. */
public final class AppUtil {

	/** When set, an EditorToolbar rebuilds its buttons on each click. */
	public static boolean devMode;

	/** The 16 colours a one-character code (a hex digit) names. */
	private static final int[] PALETTE = { 0x000000, 0x0000aa, 0x00aa00, 0x00aaaa, 0xaa0000, 0xaa00aa, 0xffaa00,
			0xaaaaaa, 0x555555, 0x5555ff, 0x55ff55, 0x55ffff, 0xff5555, 0xff55ff, 0xffff55, 0xffffff };

	private AppUtil() {
	}

	/**
	 * A colour from a one-character code (a hex digit), or from a hex value "rrggbb" (a leading '#'
	 * allowed) between StringPool 2369 and 14 as EditorToolbar wraps it; null when it is neither.
	 */
	public static Color parseColor(String value) {
		try {
			if (value.length() == 1)
				return new Color(PALETTE[Integer.parseInt(value, 16)]);
			String prefix = StringPool.get(2369);
			String suffix = StringPool.get(14);
			if (!value.startsWith(prefix) || !value.endsWith(suffix)
					|| value.length() < prefix.length() + suffix.length())
				return null;
			String hex = value.substring(prefix.length(), value.length() - suffix.length()).trim();
			if (hex.startsWith("#"))
				hex = hex.substring(1);
			return new Color(Integer.parseInt(hex, 16));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
