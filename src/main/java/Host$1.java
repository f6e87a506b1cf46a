/**
 * Gives each thread its own Host.State, which starts as Host.State.DEFAULT until that thread sets
 * it.
 */
class Host$1 extends ThreadLocal{

	@Override
	protected Host.State initialValue() {
		return Host.State.DEFAULT;
	}
}
