/*
 * Links a FramedTextLabel on a graph canvas to a selector Button and to groups of node ids, all
 * read from a spec string. bind must run first: it parses the spec, finds the selector and
 * registers for canvas actions. A click on the label does one of two things. If the selector's
 * index is the configured one, it opens two inline text editors for a new name/value pair.
 * Otherwise it splits the selector's text into a pair. In both cases findOrCreate reuses a Gauge
 * that already holds the pair, or lays out a new instance of every node group.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PropertyEditorDialog extends BaseController implements ActionListener {

    private FramedTextLabel label = null;
    private Button selector = null;
    private Map properties = null;
    private int index = -1;
    private GraphCanvas graph;
    private String[] nodeIds = null;

    public void bind(GraphElement element, String spec) {

        // Only a FramedTextLabel binds; for any other element nothing is set.
        if (element instanceof FramedTextLabel) {

            properties = parseProperties(spec);


            this.label = (FramedTextLabel) element;
            this.selector = (Button) element.getCanvas().findItem(
                (String) properties.get(StringTable.get(68812)));

            graph = element.getCanvas();
            graph.addActionListener(this);
            // index stays -1 when its key is absent. A present value is trimmed before parsing, so
            // surrounding spaces are allowed, but non-numeric text throws NumberFormatException.
            this.index = (properties.containsKey(StringTable.get(68899)))
                ? Integer.parseInt(properties.get(StringTable.get(68899)).toString().trim())
                : -1;
            // These ids name the node groups that gather, findMatch and layoutItems work over.
            nodeIds = properties.get(StringTable.get(68910)).toString()
                .split(StringTable.get(1850));

        }

    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == label) {

            // When the selector's current index equals the configured index, the user is asked for
            // a new pair; any other choice uses the selector text as the pair.
            if (this.selector.getIndex() == this.index) {

                showEditor();

            } else {
                // The limit of 2 splits only at the first separator, so the value part may itself
                // contain the separator; both halves are trimmed before the lookup.
                String[] nameval = this.selector.getText().split(StringTable.get(3934), 2);
                for (int i = 0; i < nameval.length; i++) {
                    nameval[i] = nameval[i].trim();
                }

                findOrCreate(nameval);

            }

        } else if (e.getSource() == this.selector) {
        }
    }

    private final void showEditor() {

        // A blank name/value pair is matched or created first, giving the gauge that the editors
        // sit beside.
        Gauge gauge = findOrCreate(new String[]{"", ""});

        // Clean up
        graph.removeItemByName(StringTable.get(68856));

        // Put the editor in place
        final TextEditor nameEditor = graph.addControl (
            gauge.getZIndex() + 1,
            StringTable.get(68856),
            StringTable.get(68873),
            12,
            110,
            16,
            new Tween(gauge.lastEffect().x - 130,
                gauge.lastEffect().y),
            true,
            false,
            false,
            true);

        // The name editor was placed 130 pixels left of the gauge's last effect position, one
        // z-level above it. Here it is fetched again as an EmbeddedComponent to set its border,
        // colours and the gauge's anchor name.
        EmbeddedComponent ec = (EmbeddedComponent) graph.findItem(StringTable.get(68856));
        ec.setBordered(true);
        ec.setColors(Color.white, null, new Color(133, 150, 174));
        ec.setAnchorName(gauge.getAnchorName());

        // Clean up
        graph.removeItemByName(StringTable.get(68878));

        // Put the value editor in place
        final TextEditor valueEditor = graph.addControl (
            gauge.getZIndex() + 2,
            StringTable.get(68878),
            StringTable.get(68895),
            12,
            110,
            16,
            new Tween(gauge.lastEffect().x + 130,
                gauge.lastEffect().y),
            false,
            false,
            false,
            true);

        // The value editor mirrors this, 130 pixels to the right and two z-levels above the gauge.
        ec = (EmbeddedComponent) graph.findItem(StringTable.get(68878));
        ec.setBordered(true);
        ec.setColors(Color.white, null, new Color(133, 150, 174));
        ec.setAnchorName(gauge.getAnchorName());

        // One adapter serves both editors, so Enter in either field commits the pair.
        KeyAdapter adapter = new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                // keyTyped compares the typed character with VK_ENTER, whose value is the newline
                // character.
                if (e.getKeyChar() == KeyEvent.VK_ENTER) {

                    // an existing gauge with the same name and value is reused

                    Vector[] vectors = GraphUtil.gather(graph, nodeIds);

                    // Groups are gathered again at commit time, so the check sees the canvas as it
                    // is then.
                    Gauge match = findMatch(new String[]{nameEditor.getText(), valueEditor.getText()}, vectors);

                    // If another gauge already holds the pair, both editors are removed and the
                    // label is refreshed, and the blank gauge keeps its empty name and value.
                    if (match != null) {

                        graph.removeItemByName(StringTable.get(68856));
                        graph.removeItemByName(StringTable.get(68878));
                        GraphUtil.refreshLabel (graph, gauge.getLabel());

                    } else {

                        // Otherwise the blank gauge takes the typed name and value; the editors
                        // are final locals, so their text is still readable after removal.
                        graph.removeItemByName(StringTable.get(68856));
                        gauge.setName(nameEditor.getText());
                        graph.removeItemByName(StringTable.get(68878));
                        gauge.setValue(valueEditor.getText());

                    }


                }
            }
        };

        valueEditor.addKeyListener(adapter);
        nameEditor.addKeyListener(adapter);

    }

    /**
     * Expects columnPair to hold a name at index 0 and a value at index 1. It returns the matching
     * Gauge, or the first Gauge of a newly laid-out instance.
     */
    private final Gauge findOrCreate(String[] columnPair) {
        GraphCanvas graph = label.getCanvas();
        Session session = graph.getHost();
        String templateName = (String) properties.get(StringTable.get(68849));
        GraphUtil helper = GraphUtil.forCanvas(graph);
        Hashtable rows = helper.getRows();
        int offsetX = helper.getOffsetX();
        int offsetY = helper.getOffsetY();
        Hashtable copiedFrom = helper.getCopiedFrom();
        HashSet nodes = new HashSet();


        Vector[] nodelist = GraphUtil.gather(graph, nodeIds);

        Gauge match = findMatch(columnPair, nodelist);

        if (match != null) {
            return match;
        }

        // Without a template-name property, the first gathered element serves as the template.
        GraphElement template = (templateName == null) ? GraphUtil.pickFirst(nodelist) : graph.findItem(templateName);

        GraphUtil.fillSet(nodelist, nodes);
        int instanceId = GraphUtil.lowestFreeInstance(100000, nodes);

        // Items below the template are shifted by 32 before the new instance is laid out.
        graph.shiftItemsBelow(template, 32, true, false);

        List list =
            GraphUtil.layoutItems(graph, session, helper, this.nodeIds, instanceId, template,
                true, 10, rows,
                offsetX, offsetY, copiedFrom, helper.getScale());

        // yref ends as the y of the last new Gauge found. For a gauge at y 200, each new label is
        // moved to y 198.
        int yref = 0;

        for (String nodeId : nodeIds) {
            // New items are found by node id, a separator string and the instance number, for
            // example id, separator, 100003.
            GraphElement ge = graph.findItem(nodeId + StringTable.get(2284) + instanceId);
            if (ge instanceof Gauge) {
                Gauge g = (Gauge) ge;
                g.setName(columnPair[0]);
                g.setValue(columnPair[1]);
                yref = g.lastEffect().y;
            }
        }

        // Labels move in a second pass, so yref is final before any label moves; only their y
        // changes.
        for (String nodeId : nodeIds) {
            GraphElement ge = graph.findItem(nodeId + StringTable.get(2284) + instanceId);
            if (ge instanceof FramedTextLabel) {
                Tween src = ge.lastEffect();
                ge.addEffect(new Tween(src.x, yref - 2));

            }
        }

        // The first Gauge in the list from layoutItems is returned, or null when that list holds
        // none.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Gauge) {
                return (Gauge) list.get(i);
            }
        }

        return null;


    }

    // returns the gauge whose name and value equal the given pair, if any
    private final Gauge findMatch(String[] columnPair, Vector[] nodelist) {

        // Groups are scanned in nodeIds order and elements in vector order, so the first hit wins
        // when several gauges hold the pair. A gauge with a null name or value simply does not
        // match.
        for (Vector v : nodelist) {
            Enumeration els = v.elements();
            while (els.hasMoreElements()) {
                GraphElement ge = (GraphElement) els.nextElement();
                if (ge instanceof Gauge) {
                    Gauge g = (Gauge) ge;
                    if (columnPair[0].equals(g.getName()) &&
                        columnPair[1].equals(g.getValue())) {
                        return g;
                    }
                }
            }

        }

        return null;
    }

}
