/*
 * Once bound, subscribes to one message type on the session's event bus. For each matching
 * protocol message addressed to this session, it appends a text field to the bound element, if
 * that element is an EmbeddedView.
 */
import java.util.Map;

/**
 * Appends the text of matching session messages to the bound view.
 */
public class ValueSyncBehavior extends BaseController
  implements Listener
{

  private Session session = null;

  private Map bindings = null;

  private GraphElement target = null;

  public void bind(GraphElement n, String bindSpec)
  {
    this.bindings = parseProperties(bindSpec);
    target = n;
    // Uses the canvas host as the session, so bind needs the element to already be on a canvas.
    session = n.getCanvas().getHost();
    n.setListener(this);
    session.getEventBus().subscribe(new Object[] { StringTable.lookup(68340) }, this); //$NON-NLS-1$
  }


  public boolean handleMessage(Message evt)
  {
    if ((evt instanceof ProtocolMessage) && StringTable.lookup(68340).equals(evt.getType())) { //$NON-NLS-1$
      ProtocolMessage message = (ProtocolMessage) evt;
      // Only messages carrying this session's id pass; the payload is then read from a named child
      // message.
      if (message.getString(StringTable.lookup(68375)).equals(session.getSessionId())) { //$NON-NLS-1$
        message = message.getChild(StringTable.lookup(68397)); //$NON-NLS-1$

        // The name to match comes from the bindings when present, otherwise from the target's
        // label.
        if (message.getString(StringTable.lookup(12218)).equals( //$NON-NLS-1$
            bindings.containsKey(StringTable.lookup(68826)) ? //$NON-NLS-1$
                bindings.get(StringTable.lookup(68826)) : target.getLabel()) && //$NON-NLS-1$
            target instanceof EmbeddedView) {
          ((EmbeddedView) target).appendText(message.getString(StringTable.lookup(11541))); //$NON-NLS-1$
        }
      }
    }
    return false;
  }

}
