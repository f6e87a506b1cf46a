import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class RadioGroup implements ItemListener {
    Vector items = new Vector();
    boolean enforceSelection = true;

    public void addItem(Binding ii) {
        items.add(ii);
        ii.addItemListener(this);
    }

    public void itemStateChanged(ItemEvent ie) {
        Object source = ie.getSource();
        boolean selected = ie.getStateChange() == ItemEvent.SELECTED;

        if (selected) {
            for (int i = 0; i < items.size(); i++) {
                if (source != items.get(i)) {
                    Binding check = (Binding) items.get(i);
                    check.setSelected(false);
                }
            }
        } else {
            // Re-select the source when no other item remains selected.
            if (enforceSelection) {
                boolean hasRadios = false;
                for (int i = 0; (i < items.size()) && (!hasRadios); i++) {
                    if (source != items.get(i)) {
                        Binding check = (Binding) items.get(i);
                        hasRadios = check.isSelected();
                    }
                }
                if (!hasRadios) {
                    ((Binding) source).setSelected(true);
                }
            }
        }
    }
}
