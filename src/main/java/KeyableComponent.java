/*
 * Draws a single line of text with a selection highlight and a caret, and hands the actual editing
 * to a shared JTextComponent while it is attached. attach() copies the stored text, selection,
 * caret and editable flag into the GraphCanvas field, and detach() copies them back, so each
 * getter reads the field when one is active and the local copies otherwise. paint() checks the
 * text against the optional pattern, masks it if needed, and splits it into before, selected and
 * after runs. It then measures those runs, scrolls to keep the caret in view, and draws them.
 * Input events are also forwarded to an optional target, and repaint requests go to the parent
 * canvas.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.swing.text.JTextComponent;

public class KeyableComponent extends Component implements TextEditor, EventComponent {

	private static final long serialVersionUID = 1L;
	/**
	 * The caret, selection and text fields are authoritative only while detached; while
	 * activeField is set, the getters ignore them and they may be stale until detach() refreshes
	 * them.
	 */
	private int caretPos;
	private JTextComponent activeField;
	private JTextComponent defaultField;
	private String storedText;
	private int selEnd;
	private int selStart;
	private boolean editable = true;
	/**
	 * '\0' means no masking; any other char replaces every painted character, so measurements and
	 * the selection highlight use the masked string.
	 */
	private char maskChar='\0';
	private static final Color selectionColor = new Color(128, 128, 255);
	private boolean active = true;
	private int offsetY;
	private int offsetX;
	/**
	 * Kept between paints so the view moves only when the caret would otherwise leave the visible
	 * width.
	 */
	private float scrollX = 0;
	private final GraphCanvas parent;
	private Component forwardTarget;
	private Pattern pattern;
	private String lastValidText = "";
	private float alignX=0;

	public KeyableComponent(String text, GraphCanvas canvas) {
		this.storedText = text;
		this.parent = canvas;
		// The canvas also serves as the editing field for attach(), so every instance built on the
		// same canvas shares one JTextComponent.
		defaultField = canvas;
		enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
				| AWTEvent.MOUSE_WHEEL_EVENT_MASK);
		enableInputMethods(true);
	}

	public void setPattern(String pattern) {
		this.pattern = Pattern.compile(pattern);
	}

	public void setForwardTarget(Component target) {
		this.forwardTarget = target;
	}

	@Override
	public void processEvent(AWTEvent e) {
		// The same event goes on to the target after normal processing; while attached, a repaint
		// follows so caret or selection changes show at once.
		super.processEvent(e);
		if (forwardTarget != null)
			forwardTarget.dispatchEvent(e);
		if (activeField != null) {
			repaint();
		}
	}

	@Override
	public void paint(Graphics g1) {
		
		// The translation at paint time is remembered so getLocationOnScreen can report where this
		// component was last drawn inside the parent.
		AffineTransform tx = ((Graphics2D) g1).getTransform();
		offsetX = (int) tx.getTranslateX();
		offsetY = (int) tx.getTranslateY();
		
		g1.setFont(this.getFont());
		String content = this.getValidatedText();
		
		int caretPos = getCaretPosition();
		int selStart =getSelectionStart();
		int selEnd = getSelectionEnd();
		
		
		if(this.maskChar!='\0') {
			char[] txt = new char[content.length()];
			Arrays.fill(txt, this.maskChar);
			content = new String (txt);
		}
		// Negative positions fall back to the caret, giving an empty selection at the caret.
		if(caretPos<0) caretPos= 0;
		if(selStart<0) selStart= caretPos;
		if(selEnd<0) selEnd=caretPos;
		
		// The caret sits at the selection start when it equals selStart, otherwise at the
		// selection end; for "hello" with selection 1..3 and caret 3, caretPix is the width of
		// "hel".
		boolean caretAtStart = caretPos== selStart;
		String before = content.substring(0, selStart);
		String selText = content.substring(selStart, selEnd);
		String after = content.substring(selEnd, content.length());
		
		Graphics2D g= (Graphics2D)g1;
		FontMetrics metrics = g1.getFontMetrics();
		Rectangle2D beforeBounds = metrics.getStringBounds(before, g);
		Rectangle2D selBounds = metrics.getStringBounds(selText, g);
		Rectangle2D afterBounds = metrics.getStringBounds(after, g);
		
		float caretPix=(float) (beforeBounds.getWidth()+ (caretAtStart? 0: selBounds.getWidth()));
		
		Dimension size = getSize();
		float totalWidth = (float)(beforeBounds.getWidth()+selBounds.getWidth()+afterBounds.getWidth());
		scrollX=clampScroll(scrollX, caretPix, totalWidth, size.width);
		
		int height = metrics.getMaxAscent()+2;
		float controlX = - scrollX;
		// Right alignment applies only when the text fits; with width 100 and totalWidth 40 the
		// text shifts right by 58 pixels.
		if(totalWidth+2<size.width && getAlignmentX()>0.99f) controlX+= size.width-totalWidth-2;
		if(this.activeField!=null) {
			if(Flags.isCaretVisible()) {
				g.setColor(getForeground());
				g.drawLine((int)(caretPix+controlX), 3, (int)(caretPix+controlX), height+2);
			}
			
			RepaintTracker.instance.markDirty(this.parent);
		}
		
		g.setColor(getForeground());
		g.drawString(before, controlX, height);
		controlX+= beforeBounds.getWidth();
		
		g.setColor(selectionColor);
		// The string bounds have a negative y relative to the baseline, so adding it to height
		// puts the highlight box over the glyphs.
		g.fill(new Rectangle2D.Double(controlX+selBounds.getX(), height+selBounds.getY(), selBounds.getWidth(), selBounds.getHeight()));
		g.setColor(Color.white);
		g.drawString(selText, controlX, height);
		controlX+= selBounds.getWidth();
		
		g.setColor(getForeground());
		g.drawString(after, controlX, height);
		
	}

	public int getSelectionEnd() {
		if(activeField!=null) return activeField.getSelectionEnd();
		return selEnd;
	}

	public int getSelectionStart() {
		if(activeField!=null) return activeField.getSelectionStart();
		return selStart;
	}

	public void setText(String text) {
		this.lastValidText=text;
		storedText = text;
		// Setting text collapses the selection to the end of the new text, or to 0 for null, and
		// mirrors it into the active field.
		selStart = text!=null? text.length(): 0;
		selEnd = text!=null?text.length(): 0;
		if(activeField!=null) {
			activeField.setText(text);
			activeField.setSelectionStart(selStart);
			activeField.setSelectionEnd(selEnd);
		}
	}

	public String getText() {
		if(activeField!= null) return activeField.getText();
		return storedText;
	}
	
	private final String getValidatedText() {
		String text = getText();
		if(pattern!=null) {
			// Because paint calls this method, an edit that no longer fully matches the pattern is
			// reverted to the last matching text on the next paint.
			if(!pattern.matcher(text).matches()) {
				setText(lastValidText);
				return lastValidText;
			}
		}
		this.lastValidText=text;
		return text;
	}

	/**
	 * Keeps the caret at least 2 pixels inside the view and avoids scrolling past the text end.
	 * With width 100, caretPix 150, totalWidth 300 and scroll 0, the second branch gives 52, which
	 * passes both later checks.
	 */
	private final float clampScroll(float scrollX, float caretPix, float totalWidth, int width) {
		if(scrollX> caretPix-2) scrollX= caretPix-2;
		else if(caretPix> scrollX+ width-2) scrollX= caretPix+2-width;  
		if(scrollX+width> totalWidth+2) scrollX = totalWidth+2 - width;
		if(scrollX<0) scrollX = 0;
		return scrollX;
	}

	public void setCaretPosition(int pos) {
		caretPos=pos;
		if(activeField!=null) activeField.setCaretPosition(pos);
	}

	public void moveCaretPosition(int pos) {
		caretPos=pos;
		if(activeField!=null) activeField.moveCaretPosition(pos);
	}

	public int getCaretPosition() {
		if(activeField!=null) return activeField.getCaretPosition();
		return caretPos;
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		// All repaint requests go to the parent canvas, because this component is drawn as part of
		// the canvas.
		if(parent==null)
			super.repaint(tm,x,y,width,height);
		else parent.repaint();
	}

	public Component asComponent() {
		return this;
	}

	public boolean isEditable() {
		return editable;
	}

	public void select(int start, int end) {
		if(activeField!=null) activeField.select(start, end);
		else { 
			selStart= start;
			selEnd = end;
			caretPos=end;
		}
	}

	@Override
	public float getAlignmentX() {
		return alignX;
	}

	public void setAlignmentX(float alignX) {
		this.alignX = alignX;		
	}

	public void setEditable(boolean editable) {
		this.editable=editable;
		if(activeField!=null) activeField.setEditable(editable);
	}

	/**
	 * Snapshots the field's state before dropping it so the component keeps showing the same text
	 * and selection afterwards.
	 */
	public void detach() {
		if(activeField!=null) {
			storedText=activeField.getText();
			caretPos=activeField.getCaretPosition();
			selStart=activeField.getSelectionStart();
			selEnd=activeField.getSelectionEnd();
			activeField=null;
		}
		
	}

	public void setPlaceholder(String hint) {
	}

	public void attach() {
		activeField=defaultField;
		// The text is set before the positions so the restored selection and caret index into the
		// restored text.
		activeField.setFont(this.getFont());
		activeField.setText(storedText);
		activeField.setSelectionStart(selStart);
		activeField.setSelectionEnd(selEnd);
		activeField.setCaretPosition(caretPos);
		activeField.setEditable(editable);
		
	}

	public void setMaskChar(char maskChar) {
		this.maskChar= maskChar;
	}

	public void revalidateParent() {
		RepaintTracker.instance.markDirty(parent);
	}

	public ContextHolder getHandler() {
		return null;
	}
	
	public boolean isActive() {
		return active;
	}
	
	@Override
	public boolean isShowing() {
		return parent.isShowing();
	}
	
	@Override
	public Point getLocationOnScreen()  { 
		// Uses the translation captured in the last paint, so the result reflects the position
		// where the component was last drawn.
		Point location= parent.getLocationOnScreen();
		return new Point(location.x+offsetX, location.y+offsetY);
	}
}
