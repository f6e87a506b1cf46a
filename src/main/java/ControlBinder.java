/*
 * Wires a control so that user input on it resets another element on the same canvas, found by a
 * name taken from a property spec. bind parses the spec and attaches a listener. Each listener
 * later calls resetComponent with the element that fired. The parsed properties live in one field
 * that every bind replaces, so all listeners of one binder read the most recent spec.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Map;

public class ControlBinder extends BaseController {

    private Map params = null;

    public void bind(final GraphElement element, String spec) {
        this.params = parseProperties(spec);
        if (element instanceof EmbeddedComponent) {
            EmbeddedComponent embedded = (EmbeddedComponent) element;
            if (embedded.getComponent() instanceof Checkable) {
                Checkable checkable = (Checkable) embedded.getComponent();
                // Only a checkable that has an action model gets a listener; any other checkable
                // stays unbound.
                if (checkable.getActionModel() != null) {
                    checkable.getActionModel().setActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                            // events carrying a command are ignored
                            if (event.getActionCommand() != null) {
                                return;
                            }

                            ControlBinder.this.resetComponent(element);
                        }
                    });
                }
            } else if (embedded.getComponent() instanceof TextEditor) {
                TextEditor editor = (TextEditor) embedded.getComponent();
                // Every typed key resets the target, not only keys that change the text.
                editor.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyTyped(KeyEvent event) {
                        ControlBinder.this.resetComponent(element);
                    }
                });
            }
        }
    }

    public void resetComponent(GraphElement element) throws NumberFormatException {
        // The target is looked up on the canvas of the element that fired. If the lookup yields
        // null, no branch below matches and nothing is reset.
        GraphElement target = element.getCanvas().findItem((String) this.params.get(StringTable.lookup(68812)));
        if (target instanceof Button) {
            Button button = (Button) target;
            Integer index = null;
            if (this.params.containsKey(StringTable.lookup(68815))) {
                // A non-numeric value throws NumberFormatException out of this method, and so out
                // of the listener that called it.
                index = Integer.valueOf((String) this.params.get(StringTable.lookup(68815)));
            }

            // The index is applied only when it is present and below the button's item count: with
            // four items, 3 selects the last one and 4 is ignored.
            if (index != null && index.intValue() < button.getItems().length) {
                button.setSelectedIndex(index.intValue());
            }
        } else if (target instanceof EmbeddedComponent) {
            Component component = ((EmbeddedComponent) target).getComponent();
            if (component instanceof TextEditor) {
                ((TextEditor) component).setText("");
            } else if (component instanceof Checkable) {
                Checkable checkable = (Checkable) component;
                if (checkable.getActionModel() != null) {
                    checkable.getActionModel().setSelected(false);
                }
            }
        }

    }
}
