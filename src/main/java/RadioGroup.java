/*
 * Keeps a group of Bindings mutually exclusive by listening to each one's item events. Selecting
 * one item clears the others. With enforceSelection on, deselecting the only selected item turns
 * it back on, so the group cannot be emptied by deselection.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class RadioGroup implements ItemListener {
    Vector items = new Vector();
    boolean enforceSelection = true;

    public void addItem(Binding model) {
        items.add(model);
        model.addItemListener(this);
    }

    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        boolean selected = e.getStateChange() == ItemEvent.SELECTED;

        if (selected) {
            for (int i = 0; i < items.size(); i++) {
                // The comparison is by identity, so the source keeps its state while every other
                // item is set unselected.
                if (source != items.get(i)) {
                    Binding check = (Binding) items.get(i);
                    check.setSelected(false);
                }
            }
        } else {
            // Re-select the source when no other item remains selected.
            if (enforceSelection) {
                boolean otherSelected = false;
                // The loop stops at the first other item found selected.
                for (int i = 0; (i < items.size()) && (!otherSelected); i++) {
                    if (source != items.get(i)) {
                        Binding check = (Binding) items.get(i);
                        otherSelected = check.isSelected();
                    }
                }
                if (!otherSelected) {
                    ((Binding) source).setSelected(true);
                }
            }
        }
    }
}
