import java.util.Set;

/** Something that uses resources (Icons, Collectors, Images) and adds them to a set, for preloading. */
public interface ComponentProvider {

	void collectNodes(Set nodes);
}
