/*
 * Static helper that splits a property string into trimmed key/value pairs, using separators read
 * from StringTable.
 */
import java.util.HashMap;
import java.util.Map;

public abstract class BaseController implements Binder {

	/**
	 * Parses a collection of properties and returns a Map
	 * with property/value pairs. If a property has no value, it maps to null.
	 */
	
	public static Map parseProperties(String properties) {
		
		Map result= new HashMap();
		String[] items= properties.split(StringTable.get(22564));
		for (int i = 0; i < items.length; i++) {
			// The split limit of 2 keeps any further separators inside the value, and a repeated
			// key overwrites the earlier entry.
			String[] kv = items[i].trim().split(StringTable.get(21893), 2);
			if(kv.length>1)
				result.put(kv[0].trim(), kv[1].trim());
			else result.put(kv[0].trim(), null);
		}
		
		return result;
	}

}
