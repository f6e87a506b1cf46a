import java.awt.Font;
import java.awt.FontMetrics;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Vector;

/** Text helpers: splitting, measuring, wrapping and cutting to a width, debug formatting. */
public final class StringUtil {

	private StringUtil() {
	}

	/** Splits at each sep, keeping empty and trailing parts; at least one part. */
	public static String[] split(String s, char sep) {
		Vector parts = new Vector();
		int start = 0;
		for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, start)) {
			parts.add(s.substring(start, i));
			start = i + 1;
		}
		parts.add(s.substring(start));
		return (String[]) parts.toArray(new String[parts.size()]);
	}

	/**
	 * Word-wraps s to maxWidth; a word wider than that is broken. At most maxLines lines; if text
	 * is left over, the last line is cut to end with the ellipsis. At least one line.
	 */
	public static String[] wrap(String s, int maxWidth, Font f, FontMetrics fm, int maxLines, String ellipsis) {
		Vector lines = new Vector();
		String rest = s;
		while (rest.length() > 0 && lines.size() < maxLines) {
			int end = Math.max(1, fitLength(rest, maxWidth, fm));
			if (end < rest.length()) {
				int space = rest.lastIndexOf(' ', end);
				if (space > 0) {
					end = space;
				}
			}
			lines.add(rest.substring(0, end));
			rest = rest.substring(end);
			while (rest.startsWith(" ")) {
				rest = rest.substring(1);
			}
		}
		if (lines.isEmpty()) {
			lines.add("");
		} else if (rest.length() > 0) {
			String last = (String) lines.lastElement() + ' ' + rest;
			lines.set(lines.size() - 1, truncate(last, maxWidth, f, ellipsis, fm));
		}
		return (String[]) lines.toArray(new String[lines.size()]);
	}

	/** The number of leading chars of s that fit in maxWidth. */
	private static int fitLength(String s, int maxWidth, FontMetrics fm) {
		int n = 0;
		while (n < s.length() && fm.stringWidth(s.substring(0, n + 1)) <= maxWidth) {
			n++;
		}
		return n;
	}

	/** Metrics from an off-screen Graphics. */
	public static FontMetrics getFontMetrics(Font f) {
		return FontFactory.scratchGraphics().getFontMetrics(f);
	}

	public static int stringWidth(String s, Font f) {
		return getFontMetrics(f).stringWidth(s);
	}

	/** s if it fits in maxWidth, else its longest prefix that fits with the ellipsis after it. */
	public static String truncate(String s, int maxWidth, Font f, String ellipsis) {
		return truncate(s, maxWidth, f, ellipsis, getFontMetrics(f));
	}

	public static String truncate(String s, int maxWidth, Font f, String ellipsis, FontMetrics fm) {
		if (fm.stringWidth(s) <= maxWidth) {
			return s;
		}
		return s.substring(0, fitLength(s, maxWidth - fm.stringWidth(ellipsis), fm)) + ellipsis;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Whether Integer.parseInt takes s. */
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** n copies of s (none for n <= 0). */
	public static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}

	/** Milliseconds with two decimals. */
	public static String formatMillis(double ms) {
		return String.format(Locale.ROOT, "%.2f", new Object[] { new Double(ms) });
	}

	/** Newlines, returns and tabs written as escapes, so the text stays on one line. */
	public static String escape(String s) {
		return s.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}

	public static String stackTrace(Throwable t) {
		StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		return w.toString();
	}
}
