/** An accessor of the hidden-string table: the same token as StringTable.get(id). */
public final class eQ {

	private eQ() {
	}

	public static String a(int id) {
		return StringTable.get(id);
	}
}
