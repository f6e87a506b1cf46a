/*
 * Reads a property spec and, when it names a label item, attaches that label to the element. The
 * label is offset vertically by half of both heights, and optionally offset horizontally by half
 * the element's width.
 */
import java.util.Map;

public class LabelPositioner extends BaseController {

    public void bind(GraphElement attached, String spec) {
        GraphCanvas canvas = attached.getCanvas();
        canvas.getHost();

        Map map = parseProperties(spec);

        Object labelName = map.get(StringTable.get(68804));

        if (labelName != null) {
            boolean before = map.containsKey(StringTable.get(-32616));
            boolean center = map.containsKey(StringTable.get(5770));

            // Place the label above or below this item, optionally shifted by half its width.
            GraphElement label = canvas.findItem(labelName.toString());
            label.setZIndex(2137483647);
            int dX = center ? attached.getWidth() / 2 : 0;
            // For an element 40 high and a label 20 high, dY is 30, or -30 when the before key is
            // present.
            int dY = (before ? -1 : 1) * (attached.getHeight() / 2 + label.getHeight() / 2);
            attached.attachTo(label, new Tween(0, dX, dY, 0));
        }
    }

}
