/*
 * Links an item with the element named by one of its parameters: whichever of the two is an
 * EditorToolbar gets the other as its owner component.
 */
import java.util.Map;

public class SpacerBuilder extends BaseController{
	 public void bind(final GraphElement item, final String paramString) {

	 	// parse params
	 	final Map m=parseProperties(paramString);
		final GraphElement el=item.getCanvas().findItem(m.get(StringTable.lookup(68812)).toString());
		if(el instanceof EditorToolbar) {
	 		((EditorToolbar)el).setOwnerComponent(item);
	 	}
		else if(item instanceof EditorToolbar) {
	 		((EditorToolbar)item).setOwnerComponent(el);
	 	}
	 }
}
