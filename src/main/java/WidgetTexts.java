/*
 * Reads the current text of a widget for the binders that send it.
 */
import java.awt.Component;
import java.awt.TextComponent;

import javax.swing.text.JTextComponent;

public class WidgetTexts {

	/**
	 * The text of a LabelItem, or of the text component inside an EmbeddedComponent; null when the item is inactive or holds no text.
	 */
	public static String getWidgetText(GraphElement item) {
		if (!item.isActive())
			return null;
		if (item instanceof LabelItem)
			return ((LabelItem) item).getText();
		if (!(item instanceof EmbeddedComponent))
			return null;
		Component text = ((EmbeddedComponent) item).getComponent();
		if (text instanceof TextEditor)
			return ((TextEditor) text).getText();
		if (text instanceof TextComponent)
			return ((TextComponent) text).getText();
		if (text instanceof JTextComponent)
			return ((JTextComponent) text).getText();
		return null;
	}
}
