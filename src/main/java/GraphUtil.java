/*
 * The rows of name/value forms (PropertyEditorDialog). A row has one cell per node id, named
 * nodeId + StringTable.get(2284) + the row's instance number; the cells of a form share one anchor
 * group, so their positions are in one frame. A new row is a copy of a template row, one row pitch
 * (the template's height and the spacing) above it, in the room GraphCanvas.shiftItemsBelow made.
 */
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

public class GraphUtil {

	private static final Map helpers = new WeakHashMap();

	// instance number -> the cells of the rows made on the canvas
	private final Hashtable rows = new Hashtable();
	// name of a copy -> name of the cell it was copied from
	private final Hashtable copiedFrom = new Hashtable();

	/** The row helper of the canvas: what rows were made there, and from what. */
	public static GraphUtil forCanvas(GraphCanvas canvas) {
		GraphUtil helper = (GraphUtil) helpers.get(canvas);
		if (helper == null) {
			helper = new GraphUtil();
			helpers.put(canvas, helper);
		}
		return helper;
	}

	public Hashtable getRows() {
		return rows;
	}

	public Hashtable getCopiedFrom() {
		return copiedFrom;
	}

	/** Where a new row goes, relative to its room: no shift. */
	public int getOffsetX() {
		return 0;
	}

	public int getOffsetY() {
		return 0;
	}

	/** The scale of a new row's cells. */
	public float getScale() {
		return 1f;
	}

	/** One Vector per node id: the cells of that node id on the canvas. */
	public static Vector[] gather(GraphCanvas canvas, String[] nodeIds) {
		Vector[] cells = new Vector[nodeIds.length];
		for (int i = 0; i < cells.length; i++)
			cells[i] = new Vector();
		// every element: the top-level ones, then those anchored to each
		Vector all = new Vector(canvas.findByGroupExact(null));
		for (int n = 0; n < all.size(); n++) {
			String label = ((GraphElement) all.elementAt(n)).getLabel();
			if (label == null)
				continue;
			for (Object child : canvas.findByGroupExact(label)) {
				if (!all.contains(child))
					all.addElement(child);
			}
			for (int i = 0; i < cells.length; i++) {
				if (label.startsWith(nodeIds[i] + StringTable.get(2284)))
					cells[i].addElement(all.elementAt(n));
			}
		}
		return cells;
	}

	/** The first element of the first non-empty Vector, or null. */
	public static GraphElement pickFirst(Vector[] cells) {
		for (int i = 0; i < cells.length; i++) {
			if (!cells[i].isEmpty())
				return (GraphElement) cells[i].firstElement();
		}
		return null;
	}

	public static void fillSet(Vector[] cells, Set set) {
		for (int i = 0; i < cells.length; i++)
			set.addAll(cells[i]);
	}

	/** The lowest instance number below max that no element of the set is named with. */
	public static int lowestFreeInstance(int max, Set cells) {
		Set used = new HashSet();
		for (Object cell : cells) {
			String label = ((GraphElement) cell).getLabel();
			used.add(label.substring(label.lastIndexOf(StringTable.get(2284)) + StringTable.get(2284).length()));
		}
		int n = 0;
		while (n < max && used.contains(String.valueOf(n)))
			n++;
		return n;
	}

	/**
	 * Makes the row instanceId as a copy of the row of template: a cell per node id that the
	 * template row has (Gauges and FramedTextLabels), placed one row pitch above its template cell,
	 * shifted by the offsets, and inserted into the canvas when insert is set.
	 *
	 * @return the new cells
	 */
	public static List layoutItems(GraphCanvas canvas, Session session, GraphUtil helper, String[] nodeIds,
			int instanceId, GraphElement template, boolean insert, int spacing, Hashtable rows, int offsetX,
			int offsetY, Hashtable copiedFrom, float scale) {
		String separator = StringTable.get(2284);
		String label = template.getLabel();
		String row = label.substring(label.lastIndexOf(separator) + separator.length());
		Vector made = new Vector();
		for (int i = 0; i < nodeIds.length; i++) {
			GraphElement cell = canvas.findItem(nodeIds[i] + separator + row);
			String name = nodeIds[i] + separator + instanceId;
			GraphElement copy;
			if (cell instanceof Gauge) {
				copy = new Gauge(cell.getZIndex(), name, "", "", ((Gauge) cell).getLevel(), session, 4);
			} else if (cell instanceof FramedTextLabel) {
				copy = ((FramedTextLabel) cell).copy(name);
			} else {
				continue;
			}
			copy.setSize(cell.getWidth(), cell.getHeight());
			copy.setAnchorName(cell.getAnchorName());
			Tween at = cell.lastEffect();
			copy.addEffect(new Tween(0, at.x + offsetX, at.y - template.getHeight() - spacing + offsetY, scale, 0f,
					255, false));
			if (insert)
				canvas.insertItem(copy);
			copiedFrom.put(name, cell.getLabel());
			made.addElement(copy);
		}
		rows.put(Integer.valueOf(instanceId), made);
		return made;
	}

	/** Repaints the element of that name, if there is one. */
	public static void refreshLabel(GraphCanvas canvas, String label) {
		GraphElement element = canvas.findItem(label);
		if (element != null)
			element.repaintCanvas();
	}
}
