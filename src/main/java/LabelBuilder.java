/*
 * Sends a graph element's text to the session after each edit, with a delay that absorbs bursts of
 * events. bind parses the parameters, picks a message code, and installs key, text or document
 * listeners on a LabelItem or on the text component inside an EmbeddedComponent. Each event calls
 * sendUpdate, which cancels the pending task keyed by this controller's toString and, unless the
 * text is unchanged, schedules a new one. That task builds a single-item message, or a multi-item
 * one when a parameter names other source items. bind must run before any event, because
 * sendUpdate reads params and session.
 */
import java.awt.Component;
import java.awt.TextComponent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class LabelBuilder extends BaseController{
		private Map params=null;
		private String lastValue=null;
		private Session session=null;

                public void bind(final GraphElement item, final String paramString) {
			params=parseProperties(paramString);
                	session=item.getCanvas().getHost();

			// The code comes from parameter 68942 parsed as a short, and defaults to 4. A
			// non-numeric value throws NumberFormatException here.
			final short code=(params.containsKey(StringTable.lookup(68942)) ? Short.valueOf((String)params.get(StringTable.lookup(68942))).shortValue() : 4);


			// define key listener
			final KeyAdapter keyListener=new KeyAdapter(){
				@Override
				public void keyReleased(final KeyEvent e){
    					sendUpdate(item, code);
				}
			};


       		// label item takes the listener directly
       		if(item instanceof LabelItem) {
       			((LabelItem)item).setKeyDelegate(keyListener);
       		}

       		// embedded component: listen on the wrapped text component
       		else if(item instanceof EmbeddedComponent) {
       			Component text=((EmbeddedComponent)item).getComponent();

	     		if(text instanceof ScrollableTextPane) {
            			// A scrollable pane is unwrapped, so the listeners go on the view inside
            			// its viewport.
            			text=((ScrollableTextPane)text).getViewport().getView();
        		}

   				// The key listener is always added, and a text or document listener may be added
   				// as well. One keystroke can therefore call sendUpdate several times; the
   				// cancel-and-reschedule step collapses those calls.
   				text.addKeyListener(keyListener);
    			if(text instanceof TextComponent) {
        			final TextListener tl=new TextListener() {
               			@Override
                        	public void textValueChanged(final TextEvent e) {
                        		sendUpdate(item, code);
               			}
        			};
   					((TextComponent)text).addTextListener(tl);
    			}
    			else if(text instanceof JTextComponent) {
        			final DocumentListener dl=new DocumentListener() {
   			    		public void removeUpdate(final DocumentEvent e) {
        					sendUpdate(item, code);
            			}

           				 	public void insertUpdate(final DocumentEvent e) {
        					sendUpdate(item, code);
       					}

           				 	public void changedUpdate(final DocumentEvent e) {
           						sendUpdate(item, code);
         					}
       					};

   					((JTextComponent)text).getDocument().addDocumentListener(dl);
    			}
       		}
                }

    		private final void sendUpdate(final GraphElement item, final short code) {



    			// read current text
    			final String value=WidgetTexts.getWidgetText(item);
    			// cancel pending updates from this source, also when the text is back at lastValue
    			// (setText fires a removal and an insertion: the empty text between needs no update)
    			session.cancelTask(toString());
    			// lastValue changes only when a task sends. Repeated edits before that all pass
    			// this check, and each one replaces the pending task.
    			if(value!=null && (lastValue==null || !lastValue.equals(value))) {

                            // The task's deadline is an absolute nanosecond time: now plus
                            // parameter 68923 in milliseconds, or 250 ms by default. A value of
                            // "500" adds 500,000,000 ns.
                            final long deadline=FontFactory.nanoTime()+TimeUnit.MILLISECONDS.toNanos((params.containsKey(StringTable.lookup(68923)) ? Integer.valueOf((String)params.get(StringTable.lookup(68923))).intValue() : 250L));
    				session.schedule(new DelayedTask(deadline, toString()) {
      		      @Override
                        public void run(){

      					ProtocolMessage root=null;

            			// get event sources
            			GraphElement sources[]=null;


            			// check for param
            			List list=null;
            			// Parameter 68953 is split on string table entry 22564 into item names. If
            			// any are found, the editing item is appended to the returned list, which
            			// must therefore accept additions.
            			if(
            				// check for param
            				params.containsKey(StringTable.lookup(68953)) &&

            					// get sources
            					(list=item.getCanvas().findItems(((String)params.get(StringTable.lookup(68953))).split(StringTable.lookup(22564)))) !=null &&


			   				!list.isEmpty()) {

	         			// send all values
	      				list.add(item);
		   				sources=(GraphElement[])list.toArray(new GraphElement[list.size()]);
   					}

                	        // single update
	         			if(sources==null) {

     						// create single message
                    			root=session.getMessageFactory().create(StringTable.lookup(68340));
                				final ProtocolMessage child=session.getMessageFactory().create(StringTable.lookup(68397));
                				child.put(StringTable.lookup(12218), item.getLabel());
               					child.put(StringTable.lookup(11541), value);
               					root.add(StringTable.lookup(68397), child);
        	 				}

        				else {

           						// create multi message
           						root=session.getMessageFactory().create(StringTable.lookup(68351));
           						for(int i=0; i<sources.length; i++) {

   									// add only if active
   									final String text=WidgetTexts.getWidgetText(sources[i]);
           							// Sources whose widget text is null are left out of the
           							// multi-item message.
           							if(text!=null) {

 									final ProtocolMessage child=session.getMessageFactory().create(StringTable.lookup(68397));

		          					child.put(StringTable.lookup(12218), sources[i].getLabel());
         								child.put(StringTable.lookup(11541), text);
         								root.add(StringTable.lookup(68397), child);
         							}
       							}
        				}


        			// add params and fire
        			root.put(StringTable.lookup(68375), session.getSessionId());
        			root.put(StringTable.lookup(68386), code);
        			session.send(root);
				// Stores the text captured by the event that scheduled this task, which may differ
				// from the text present when the task runs.
				lastValue=value;
    			}

    			});

    		}
       }
}
