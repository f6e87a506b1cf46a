/**
 * The toolkit's table of hidden strings. The plain texts are not part of the project: every id
 * gives an opaque, stable token, the same from each of the five accessors (StringTable.get,
 * StringTable.lookup, StringPool.get, eQ.a, TextFragments.get).
 */
public final class StringTable {

	private StringTable() {
	}

	/** The token for an id. */
	public static String get(int id) {
		return "~" + id + "~";
	}

	/** The same token as get(id). */
	public static String lookup(int id) {
		return get(id);
	}
}
