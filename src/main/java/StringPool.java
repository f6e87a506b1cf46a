/** An accessor of the hidden-string table: the same token as StringTable.get(id). */
public final class StringPool {

	private StringPool() {
	}

	public static String get(int id) {
		return StringTable.get(id);
	}
}
