/*
 * A borderless, transparent text field that its owning GraphCanvas draws, with optional pattern
 * filtering, masked painting and a mirror mode. setText refuses text the pattern rejects, and
 * after every key event validateText restores lastValidText if editing produced a mismatch. focusGained()
 * copies text, selection and caret into the owner, after which getText, setText and the caret
 * setters keep the owner in step, and focusLost() copies the owner's state back. Repaints go to the
 * owner, and the showing state and screen location come from the owner plus the translation
 * recorded in the last paint.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.regex.Pattern;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.Caret;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class EditorField extends JTextField implements TextEditor, EventComponent, ComponentListener {

	private static final long serialVersionUID = 1L;
	private final GraphCanvas owner;
	private Component forwardTarget;
	private Pattern pattern;
	private String lastValidText = "";
	
	public EditorField( String text, GraphCanvas owner ) {
		super();
		this.owner = owner;
		setText( text );
		setVisible( true );
		
		// The owner also serves as the JTextComponent that focusGained() later copies into.
		fallbackField = owner;
		addComponentListener( this );
		setOpaque( false );
		setBorder( null );
		
		getCaret().setSelectionVisible( true );
		setCursor( Cursor.getPredefinedCursor( Cursor.TEXT_CURSOR ) );
		return;
	}
	
	@Override
	public void setForeground( Color c ) {
		super.setForeground( c );
    	setSelectedTextColor( c );
		return;
	}
	
	public void setPattern( String expression ) {
		pattern = Pattern.compile( expression );
		return;
	}
	
	public void setForwardTarget( Component c ) {
		forwardTarget = c;
		return;
	}
	
	@Override
	public void processEvent( AWTEvent event ) {
		if ( event instanceof MouseEvent ) {
			// Double and triple clicks are handled here and never reach the superclass.
			if ( ( ( MouseEvent ) event ).getClickCount() > 2 ) {
				// select everything
				getCaret().setDot( 0 );
				getCaret().moveDot( getText().length() );
			}
			else if ( ( ( MouseEvent ) event ).getClickCount() > 1 ) {
				// select current word
				String wholeString = getText();
				// In "ab cd ef" with the caret at 4, the front part "ab c" has its last space at 2
				// and the rear part "d ef" its first at 1, so the selection runs from 3 to 5,
				// which is "cd".
				final int caretPosition = getCaret().getDot();
				String frontString = wholeString.substring( 0, caretPosition );
				String rearString = wholeString.substring( caretPosition );
				int wordBreakStart = frontString.lastIndexOf( ' ' );
				int wordBreakEnd = rearString.indexOf( ' ' );
				getCaret().setDot( wordBreakStart >= 0 ? wordBreakStart + 1 : 0 );
				getCaret().moveDot( wordBreakEnd >= 0 ? caretPosition + wordBreakEnd : wholeString.length() );
			}
			else {
				event.setSource( this );
				super.processEvent( event );
			}
		}
		else {
			event.setSource( this );
			super.processEvent( event );
		}
		
		// Every event, multi-clicks included, is passed on to forwardTarget after this field has
		// handled it.
		if ( forwardTarget != null ) {
			forwardTarget.dispatchEvent( event );
		}
		
		if ( event instanceof KeyEvent ) {
	   		KeyEvent keyEvent = ( KeyEvent ) event;
	   		if ( keyEvent.getKeyCode() == KeyEvent.VK_DEAD_CIRCUMFLEX
  		    && keyEvent.getID() == KeyEvent.KEY_PRESSED
  		    && !keyEvent.isShiftDown()
  		    && !keyEvent.isAltDown()
  		    && !keyEvent.isControlDown() 
  		    ) {
	   			// a bare dead-key press inserts its text directly
	   			insertText( StringTable.get( 2104 ) );
	   		}
	   		// reject the edit if the text no longer matches the pattern
	   		validateText();
	   	}
		
		return;
	}
	
	public void insertText( String input ) {
		// The selection is removed first so the input replaces it; the caret ends after the input,
		// so inserting "xy" at 3 leaves it at 5; text the pattern rejects leaves the caret where it was.
		deleteSelection();
		String oldText = getText();
		int position = getCaretPosition();
		String prefix = oldText.substring( 0, position );
		String postfix = oldText.substring( position );
		setText( prefix + input + postfix );
		setCaretPosition( position + getText().length() - oldText.length() );
		return;
	}
	
	private final void deleteSelection() {
		String content = getText();
		int caretPosition = getCaretPosition();
		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();
		
		// Negative positions fall back to the caret, so negative selection bounds give an empty
		// selection and nothing is deleted.
		if ( caretPosition < 0 ) caretPosition = 0;
		if ( selectionStart < 0 ) selectionStart = caretPosition;
		if ( selectionEnd < 0 ) selectionEnd = caretPosition;
		
		if ( selectionStart != selectionEnd ) {
			setText( content.substring( 0, selectionStart ) + content.substring( selectionEnd ) );
			setCaretPosition( selectionStart );
		}
		return;
	}
	
	@Override
	public void paint( Graphics g ) {
		
		// getLocationOnScreen adds this saved translation to the owner's screen origin.
		AffineTransform transform = ( ( Graphics2D ) g ).getTransform();
		translateX = ( int ) transform.getTranslateX();
		translateY = ( int ) transform.getTranslateY();
		
		// Character.MIN_VALUE as echoChar means no masking.
		if ( echoChar == Character.MIN_VALUE ) {
			// syncs the mirror before painting
			getText();
			getCaret().setSelectionVisible( true );
			super.paint( g );
		}
		else {
			// paint through the shared password field so the text is masked
			maskField.setOpaque( false );
			maskField.setBorder( null );
			maskField.getCaret().setSelectionVisible( true );
			maskField.setForeground( getForeground() );
			maskField.setFont( getFont() );
			
			maskField.setEchoChar( echoChar );
			maskField.setBounds( getBounds() );
			maskField.setText( getText() );
			
			// Without a mirror the masked caret is hidden; with one it copies this field's mark
			// and dot.
			if ( mirror == null ) {
				maskField.getCaret().setVisible( false );
			}
			else {
				maskField.getCaret().setVisible( Flags.isCaretVisible() );
				maskField.getCaret().setDot( getCaret().getMark() );
				maskField.getCaret().moveDot( getCaret().getDot() );
			}
			
			maskField.paint( g );
		}
		
		// While mirrored, the caret follows Flags.isCaretVisible and the owner is marked dirty
		// after each paint.
		if ( mirror != null ) {
	      	getCaret().setVisible( Flags.isCaretVisible() );
	      	RepaintTracker.instance.markDirty( owner );
		}

      	return;
	}
	
	@Override
	public int getSelectionEnd() {
		return super.getSelectionEnd();
	}

	@Override
	public void setSelectionEnd(int selectionEnd) {
		super.setSelectionEnd(selectionEnd);
		return;
	}

	@Override
	public int getSelectionStart() {
		return super.getSelectionStart();
	}

	@Override
	public void setSelectionStart(int selectionStart) {
		super.setSelectionStart(selectionStart);
		return;
	}
	
	@Override
	public void setText( String text ) {
		// Text the pattern rejects is dropped silently and lastValidText stays as it was;
		// setPattern does not recheck the current text.
		if ( pattern != null && ! pattern.matcher( text ).matches() ) return;
		lastValidText = text;
		if ( mirror == null ) {
			super.setText( text );
		}
		else {
			super.setText( text );
			getText(); // force mirror update
		}
		return;
	}
	
	@Override
	public void setHighlighter( Highlighter highlighter ) {
		super.setHighlighter( highlighter );
		return;
	}
	
	@Override
	public String getText() {
		if ( mirror != null ) {
			// copy text and selection to the mirror when they differ
			String mirrorText = mirror.getText();
			String myText = super.getText();
			if ( ! mirrorText.equals( myText ) ) {
				mirror.setText( myText );
				Caret caret = super.getCaret();
				Caret mirrorCaret = mirror.getCaret();
				mirrorCaret.setDot( caret.getMark() );
				mirrorCaret.moveDot( caret.getDot() );
			}
			return myText;
		}
		else {
			return super.getText();
		}
	}
	
	private final String validateText() {
		String text = getText();
		if ( pattern != null && ! pattern.matcher( text ).matches() ) {
			setText( lastValidText );
			return lastValidText;
		}
		lastValidText = text;
		return text;
	}
	
	@Override
	public void setCaretPosition(int position) {
		super.setCaretPosition(position);
		if ( mirror != null ) {
			mirror.setCaretPosition( position );
		}
		return;
	}

	@Override
	public void moveCaretPosition(int position) {
		super.moveCaretPosition(position);
		if ( mirror != null ) {
			mirror.moveCaretPosition( position );
		}
		return;
	}
	
	@Override
	public int getCaretPosition() {
		return super.getCaretPosition();
	}
	
	@Override
	public void repaint(long time, int x, int y, int width, int height) {
		// Because the owner draws this field, repaint requests go to the whole owner.
		if ( owner == null ) {
			super.repaint( time, x, y, width, height );
		}
		else {
			// the owner paints this field
			owner.repaint();
		}
		return;
	}
	
	public Component asComponent( ) {
		return this;
	}
	
	@Override
	public boolean isEditable() {
		return super.isEditable();
	}
	
	@Override
	public void selectAll() {
		// While mirrored only the owner's text is selected; focusLost copies that selection back.
		if ( mirror != null ) {
			mirror.selectAll();
		}
		else {
			super.selectAll();
		}
		return;
	}
	
	private float alignmentX = Component.LEFT_ALIGNMENT;
	
	@Override
	public float getAlignmentX() {
		return alignmentX;
	}

	@Override
	public void setAlignmentX( float x ) {
		alignmentX = x;
	}
	
	@Override
	public void setEditable( boolean isEditable ) {
		super.setEditable( isEditable );
		if ( mirror != null ) mirror.setEditable( isEditable );
		return;
	}

	private JTextComponent mirror;

	public void focusLost() {
		if ( mirror != null ) {
			// The mirror is detached first, so the listeners that read the text while it is
			// restored do not copy it back into the owner. Text is restored before caret and
			// selection so the positions refer to the restored text; these super calls skip the
			// pattern check and leave lastValidText unchanged.
			JTextComponent restored = mirror;
			mirror = null;
			super.setText( restored.getText() );
			super.setCaretPosition( restored.getCaretPosition() );
			super.setSelectionStart( restored.getSelectionStart() );
			super.setSelectionEnd( restored.getSelectionEnd() );
			getCaret().setVisible( false );
		}
		return;
	}
	
	private JTextComponent fallbackField;
	
	public void focusGained() {
		// Needs fallbackField, set from the owner in the constructor; the owner's text and
		// settings are overwritten.
		mirror = fallbackField;
		mirror.setFont( super.getFont() );
		mirror.setText( super.getText() );
		mirror.setCaretPosition( super.getCaretPosition() );
		mirror.setSelectionStart( super.getSelectionStart() );
		mirror.setSelectionEnd( super.getSelectionEnd() );
		mirror.setEditable( super.isEditable() );
		return;
	}

	
	private ContextHolder source = null;
	private static JPasswordField maskField = new JPasswordField();
	private char echoChar = Character.MIN_VALUE;
	
	public void setMaskChar(char c) {
		this.echoChar = c;
		// A non-zero echo character triggers one paint into a throwaway 1 by 1 image.
		if (this.echoChar != Character.MIN_VALUE) {
			super.paint(new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR)
					.getGraphics());
		}
		return;
	}
	
	public char getEchoChar() {
		return echoChar;
	}
	
	public void		componentHidden(ComponentEvent e) {
		return;
	}
	
	public void		componentMoved(ComponentEvent e) {
		return;
	}
	
	public void componentResized(ComponentEvent e) {
		super.setSize( getSize() );
		return;
	}
	
	public void		componentShown(ComponentEvent e) {
		return;
	}

	public void dispose() {
		RepaintTracker.instance.markDirty( owner );
		return;
	}
	
	public ContextHolder getSource() {
		return source;
	}
	
	public void setSource( ContextHolder source ) {
		this.source = source;
		return;
	}
	
	private boolean active = true;
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive( boolean active ) {
		this.active = active;
		return;
	}
	
	public void setPlaceholder( String text ) {
		return;
	}
	
	@Override
	public boolean isShowing() {
		// The showing state is the owner's, since the owner draws this field.
		return owner.isShowing();
	}
	
	private int translateX, translateY;
	@Override
	public Point getLocationOnScreen() {
		Point ownerLocation = owner.getLocationOnScreen();
		// Before the first paint the saved translation is 0, so the owner's own screen origin is
		// returned.
		return new Point( ownerLocation.x + translateX, ownerLocation.y + translateY );
	}
}
