/*
 * Orders EventSources by their Integer getValue, and breaks ties by identity hash so distinct
 * objects seldom compare equal.
 */
import java.util.Comparator;

public class ComponentOrderComparator implements Comparator {

	public int compareItems(EventSource e1, EventSource e2) {
		if(e1==e2) return 0;
		// getValue must return an Integer, or the cast fails.
		int result = ((Integer)e1.getValue()).compareTo(  e2.getValue());
		if(result==0) {
			result = ((Integer)System.identityHashCode(e1)).compareTo(System.identityHashCode(e2));
		}
		return result;
	}

	public int compare(Object o, Object o1) {
		return compareItems((EventSource) o, (EventSource) o1);
	}

}
