/*
 * Lets a ComponentEvent carry a source that is not a Component. The superclass gets a shared
 * placeholder Panel first, then the real source replaces it. paramString describes a GraphElement
 * source by its primary effect.
 */
import java.awt.Component;
import java.awt.Panel;
import java.awt.event.ComponentEvent;

/** ComponentEvent whose source may be any object, such as a GraphElement. */
public class ElementEvent extends ComponentEvent{

		private static final long serialVersionUID = 2649876674218038843L;
		private static final Component placeholderSource=new Panel();

	public ElementEvent(final Object source, final int id) {
                // The ComponentEvent constructor needs a Component, so the placeholder is passed
                // first and the real source is swapped in on the next line.
                super(placeholderSource, id);
                setSource(source);
	}

        @Override
	 public String paramString() {
	 	if(source instanceof Component) {
			return super.paramString();
		}
		if(source instanceof GraphElement) {
		  	return String.valueOf(((GraphElement)source).getPrimaryEffect());
		}
		return String.valueOf(source);
	}

	}
