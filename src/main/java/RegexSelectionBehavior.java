/*
 * Adds an action listener to a bound Button that sets check states across the button's anchor
 * group. Embedded checkable components whose label fully matches the button's pattern are
 * selected. Others are cleared unless they match an optional keep pattern.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Simple regex-based select-all-matching + unselect-all-remaining for check box lists
 */
public class RegexSelectionBehavior extends BaseController
{

  private Map bindings = null;

  public void bind(final GraphElement n, String bindSpec)
  {
    // Bind replaces the map each time, and listeners read the field, so earlier listeners also see
    // the newest bindings.
    bindings = parseProperties(bindSpec);
    if (n instanceof Button) {
      final Button b = (Button) n;
      b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
        	// The key is a fixed prefix plus the button's index, so each button can carry its own
        	// pattern. A button without one does nothing.
        	String key = StringTable.lookup(68815) + String.valueOf(b.getIndex());
          if (bindings.containsKey(key)) {
            Pattern pattern = Pattern.compile((String) bindings.get(key), Pattern.CASE_INSENSITIVE);
            // labels matching this pattern are left unchanged
            Pattern neg = null;
            if (bindings.containsKey(StringTable.lookup(68819)))
              neg = Pattern.compile((String) bindings.get(StringTable.lookup(68819)), Pattern.CASE_INSENSITIVE);
            // Only members whose group exactly equals the button's anchor name are scanned.
            // Members that are not embedded checkables, or that have no action model, are skipped.
            List l = n.getCanvas().findByGroupExact(n.getAnchorName());
            for (Object o : l) {
              GraphElement obj = (GraphElement) o;
              if (obj instanceof EmbeddedComponent) {
                EmbeddedComponent ce = (EmbeddedComponent) obj;
                if (ce.getComponent() instanceof Checkable) {
                  Checkable cb = (Checkable) ce.getComponent();
                  if (cb.getActionModel() != null) {
                    // matches() requires the whole label to match. A label matching the main
                    // pattern is selected even if it also matches the keep pattern.
                    if (pattern.matcher(ce.getLabel()).matches())
                      cb.getActionModel().setSelected(true);
                    else if (neg == null || !neg.matcher(ce.getLabel()).matches())
                      cb.getActionModel().setSelected(false);
                  }
                }
              }
            }
          }
        }
      });
    }
  }

}
