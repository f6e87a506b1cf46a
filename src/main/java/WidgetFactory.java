/*
 * Creates canvas elements and inserts each into the GraphCanvas given at construction. Every add
 * method builds one element, sets its tooltip text and a Tween made from two integers, then
 * inserts it; the shorter overloads pass null for the extra string and delegate to the longer
 * ones. showTooltip places a named ArrowTooltip kept within the top edge and the design width, and
 * clearTooltip removes it by the same name.
 */
import java.awt.Color;
import java.awt.Point;
import java.awt.Shape;

public class WidgetFactory {

	private GraphCanvas container;

	public WidgetFactory(GraphCanvas canvas) {
		container = canvas;
	}

	/**
	 * The two ints given as width and height go only into the Tween.
	 */
	public LayerPanel addIconButton(int parentElement, Icon iconImg,
			Icon altIconImg, String toolTip, int width, int height, String routine) {
		LayerPanel b = new LayerPanel(parentElement, iconImg, altIconImg, null,
				routine);
		b.setToolTip(toolTip);
		b.addEffect(new Tween(width, height));
		container.insertItem(b);
		return b;
	}

	public LayerPanel addIconButton(int p, String routine, Icon iconImg,
			Icon altIconImg, String toolTip, int width, int height,
			String snippet) {
		LayerPanel b = new LayerPanel(p, routine, iconImg, altIconImg, null,
				snippet);
		b.setToolTip(toolTip);
		b.addEffect(new Tween(width, height));
		container.insertItem(b);
		return b;
	}

	public AnimatedLabel addTextLabel(int p, String s, String colorString,
			int def0, int def1, Color fillColor, Color backColor, int width,
			int height) {
		return addTextLabel(p, null, s, colorString, def0, def1, fillColor,
				backColor, width, height);
	}

	public AnimatedLabel addTextLabel(int p, String p2, String text,
			String colorString, int def0, int def1, Color fillColor,
			Color backColor, int width, int height) {
		AnimatedLabel ab = new AnimatedLabel(p2, p, text, def0, def1,
				fillColor, backColor, -1);
		ab.setToolTip(colorString);
		ab.addEffect(new Tween(width, height));
		container.insertItem(ab);
		return ab;
	}

	public ShapeElement addShape(int p, String p2, boolean filled,
			Color shapeColor, Shape model, int width, int height,
			String text2Trans) {
		return addShape(p, null, p2, filled, shapeColor, model, width, height,
				text2Trans);
	}

	public ShapeElement addShape(int p, String p2, String p3, boolean filled,
			Color shapeColor, Shape model, int width, int height,
			String text2Trans) {
		ShapeElement element = new ShapeElement(p, p2, shapeColor, model,
				!filled, text2Trans);
		element.setToolTip(p3);
		element.addEffect(new Tween(width, height));
		container.insertItem(element);
		return element;
	}

	/**
	 * The nested loops take i0 and i1 from -1 and 1, so four buttons get Tweens with every sign
	 * pairing, e.g. width 10 and height 5 give (-10,-5), (-10,5), (10,-5) and (10,5).
	 */
	public void addOutline(int p2, Icon iconImg, String p3, int width,
			int height) {

		// Create border corners
		for (int i0 = -1; i0 < 2; i0 += 2)
			for (int i1 = -1; i1 < 2; i1 += 2)
				addIconButton(p2, iconImg, null, p3, i0 * width, i1 * height,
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
				(byte) 2, 14, 1, null);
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
