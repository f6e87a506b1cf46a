/*
 * Creates canvas elements and inserts each into the GraphCanvas given at construction. Every add
 * method builds one element, sets its tooltip text and a Tween made from two integers, then
 * inserts it; the shorter overloads pass null for the extra string and delegate to the longer
 * ones. showTooltip places a named ArrowTooltip kept within the top edge and the design width, and
 * clearTooltip removes it by the same name.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Shape;

public class WidgetFactory {

	private GraphCanvas container;

	public WidgetFactory(GraphCanvas canvas) {
		container = canvas;
	}

	/**
	 * The two ints x and y go only into the Tween, as the element's position.
	 */
	public LayerPanel addIconButton(int z, Icon iconImg,
			Icon altIconImg, String toolTip, int x, int y, String data) {
		LayerPanel b = new LayerPanel(z, iconImg, altIconImg, null,
				data);
		b.setToolTip(toolTip);
		b.addEffect(new Tween(x, y));
		container.insertItem(b);
		return b;
	}

	public LayerPanel addIconButton(int z, String name, Icon iconImg,
			Icon altIconImg, String toolTip, int x, int y,
			String data) {
		LayerPanel b = new LayerPanel(z, name, iconImg, altIconImg, null,
				data);
		b.setToolTip(toolTip);
		b.addEffect(new Tween(x, y));
		container.insertItem(b);
		return b;
	}

	public AnimatedLabel addTextLabel(int z, String text, String toolTip,
			int fontSize, int fontStyle, Color fillColor, Color outlineColor, int x,
			int y) {
		return addTextLabel(z, null, text, toolTip, fontSize, fontStyle, fillColor,
				outlineColor, x, y);
	}

	public AnimatedLabel addTextLabel(int z, String name, String text,
			String toolTip, int fontSize, int fontStyle, Color fillColor,
			Color outlineColor, int x, int y) {
		AnimatedLabel ab = new AnimatedLabel(name, z, text, fontSize, fontStyle,
				fillColor, outlineColor, -1);
		ab.setToolTip(toolTip);
		ab.addEffect(new Tween(x, y));
		container.insertItem(ab);
		return ab;
	}

	public ShapeElement addShape(int z, String toolTip, boolean filled,
			Color shapeColor, Shape model, int x, int y,
			String data) {
		return addShape(z, null, toolTip, filled, shapeColor, model, x, y,
				data);
	}

	public ShapeElement addShape(int z, String name, String toolTip, boolean filled,
			Color shapeColor, Shape model, int x, int y,
			String data) {
		ShapeElement element = new ShapeElement(z, name, shapeColor, model,
				!filled, data);
		element.setToolTip(toolTip);
		element.addEffect(new Tween(x, y));
		container.insertItem(element);
		return element;
	}

	/**
	 * The nested loops take i0 and i1 from -1 and 1, so four buttons get Tweens with every sign
	 * pairing, e.g. width 10 and height 5 give (-10,-5), (-10,5), (10,-5) and (10,5).
	 */
	public void addOutline(int z, Icon iconImg, String toolTip, int width,
			int height) {

		// Create border corners
		for (int i0 = -1; i0 < 2; i0 += 2)
			for (int i1 = -1; i1 < 2; i1 += 2)
				addIconButton(z, iconImg, null, toolTip, i0 * width, i1 * height,
						null);
	}

	/**
	 * The tooltip is centred on loc.x and placed half its height plus one above loc.y. If it would
	 * cross the top edge, y becomes half its height; horizontally it is kept so half its width
	 * fits, e.g. design width 800, tooltip width 100 and loc.x 780 give x 750, and loc.x 20 gives
	 * x 50.
	 */
	public void showTooltip(Point loc, String msg) {
		String name = StringTable.get(114247);
		ArrowTooltip tooltip = new ArrowTooltip(3000004, name, msg,
				(byte) 2, 14, Font.BOLD, null);
		int x, y;
		x = loc.x;
		y = loc.y - tooltip.getHeight() / 2 - 1;
		// Vertical adjustment
		if (loc.y - tooltip.getHeight() < 0) {
			y = tooltip.getHeight() / 2;
		}
		// Horizontal adjustment
		if (loc.x + tooltip.getWidth() / 2 > container.getDesignWidth()) {
			x = container.getDesignWidth() - tooltip.getWidth() / 2;
		} else if (loc.x - tooltip.getWidth() / 2 < 0) {
			x = tooltip.getWidth() / 2;
		}
		tooltip.addEffect(new Tween(x, y));
		container.insertItem(tooltip);
	}

	/**
	 * Removes by the same StringTable name used in showTooltip, so only that tooltip goes.
	 */
	public void clearTooltip() {
		container.removeItemByName(StringTable.get(114247));
	}
}
