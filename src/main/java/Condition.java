/** A test made at the moment something is due, e.g. whether a gated sound still plays. */
public interface Condition {

	boolean check();
}
