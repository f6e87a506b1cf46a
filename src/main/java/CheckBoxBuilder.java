/*
 * The binder ComponentBuilder registers for check boxes. Nothing in the code says what it does to
 * the element it is bound to, so binding it leaves the element as it is.
 */
public class CheckBoxBuilder extends BaseController {

	public void bind(GraphElement element, String spec) {
	}
}
