/*
 * Draws a slider made of a minus button, a draggable thumb and a plus button over a stretched
 * track icon, horizontal or vertical, and keeps a value derived from the thumb's position. Every
 * position change goes through setThumbPosition, which clamps the thumb rectangle and recomputes
 * value. Pointer input arrives through dispatchMouse and either drags the thumb, steps it by a
 * tenth of the length, or jumps toward a track click, each followed by a change notification.
 * mouseMoved records the pointer so drags move the thumb by the distance since the previous event.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SliderWidget extends GraphElement implements MouseListener, MouseMotionListener
{
  private static int thumbLength = 32; // button width when horizontal
  private static int thumbThickness = 24; // button height when horizontal
  private Rectangle minusRect;
  private Rectangle plusRect;
  private Rectangle thumbRect;
  private Icon[] normalImages;
  private Icon[] hoverImages;
  private Icon[] pressedImages;
  private Icon icon;
  /**
   * The only listener told of changes; null means none, and setChangeListener replaces it.
   */
  private ChangeListener valueListener;
  /**
   * Set only by a primary-button press on the thumb and cleared by a primary-button release.
   */
  private boolean draggingThumb;
  private float value = 0.0f;
  private float valueScale;
  private boolean minusHover = false;
  private boolean thumbHover = false;
  private boolean plusHover = false;
  private boolean minusPressed;
  private boolean thumbPressed;
  private boolean plusPressed;

  /**
   * Pointer position in local coordinates, rounded up, from the last move or drag event.
   */
  private int mouseX = 0;
  private int mouseY = 0;

  private Orientation orientation;

  public SliderWidget( int z, String name, Icon[] normalImages, Icon[] hoverImages, Icon[] pressedImages, Icon middle, int minimumWidth, int contentHeight, Orientation orientation) {
  	super( z, name );
  	this.orientation = orientation;
  	preferredWidth = minimumWidth;
  	preferredHeight = contentHeight;
  	
    // All three rectangles are 32 wide and 24 tall in both orientations; the vertical branch below
    // moves plusRect and thumbRect but leaves minusRect at the top.
    minusRect = new Rectangle( 2, 0, thumbLength, thumbThickness );
    plusRect = new Rectangle( preferredWidth - thumbLength, 0, thumbLength, thumbThickness );
    thumbRect = new Rectangle( thumbLength, 0, thumbLength, thumbThickness );
    
    this.normalImages = normalImages;
    this.hoverImages = hoverImages;
    this.pressedImages = pressedImages;
    this.icon = middle;
    
    // Value per pixel of thumb travel, the length less both buttons and the thumb: for
    // preferredWidth 200 it is 100 / (200 - 96) = 100 / 104, about 0.96; vertically,
    // preferredHeight 200 gives 100 / 128.
    valueScale = 100.0f / ( preferredWidth - 3 * thumbLength );
    
    if ( this.orientation == Orientation.VERTICAL ) {
    	// rects get moved
    	plusRect = new Rectangle( 2, preferredHeight - thumbThickness, thumbLength, thumbThickness );
    	thumbRect = new Rectangle( 2, thumbThickness, thumbLength, thumbThickness );
    	valueScale = 100.0f / ( preferredHeight - 3 * thumbThickness );
    }
   	return;
  }
  
  @Override
  protected void draw( PaintContext paint ) {
    Graphics2D g2d = paint.getGraphics();
    g2d.setColor( Color.BLACK );

    // The track icon is stretched between the buttons, inset by half a thumb along the slider;
    // horizontally it is a 12-pixel band starting 6 pixels down.
    if ( icon != null ) {
	    if ( orientation == Orientation.HORIZONTAL ) {
	    	g2d.drawImage( icon.getImage(), thumbLength / 2, 6, preferredWidth - thumbLength, thumbThickness - 12, paint.getObserver( icon ) );
	    }
	    else {
	    	g2d.drawImage( icon.getImage(), 6, thumbThickness / 2, 23, preferredHeight - thumbThickness, paint.getObserver( icon ) );
	    }
	}
    
    // Hover and pressed flags are rebuilt on every paint from the point toLocalPoint gives for the
    // paint context's pointer position, and pressed also needs paint.isButtonDown(). Each chosen
    // image set is indexed 0 for minus, 1 for thumb and 2 for plus, so all three arrays need at
    // least three entries.
    minusHover = false;
    thumbHover = false;
    plusHover = false;
    
    minusPressed = false;
    thumbPressed = false;
    plusPressed = false;
    
    
    Point2D p = toLocalPoint( paint.getMouseX(), paint.getMouseY() );
    if ( minusRect.contains( p ) ) {
    	minusHover = true;
    	if ( paint.isButtonDown() ) {
    		minusPressed = true;
    	}
    }
    if ( thumbRect.contains( p ) ) {
    	thumbHover = true;
    	if ( paint.isButtonDown() ) {
    		thumbPressed = true;
    	}
    }
    if ( plusRect.contains( p ) ) {
    	plusHover = true;
    	if ( paint.isButtonDown() ) {
    		plusPressed = true;
    	}
    }
    
    g2d.drawImage( ( minusPressed ? pressedImages : minusHover ? hoverImages : normalImages )[0].getImage(), (int)minusRect.getX(), (int)minusRect.getY(), paint.getObserver( ( minusPressed ? pressedImages : minusHover ? hoverImages : normalImages )[0] ) );
    g2d.drawImage( ( thumbPressed ? pressedImages : thumbHover ? hoverImages : normalImages )[1].getImage(), (int)thumbRect.getX(), (int)thumbRect.getY(), paint.getObserver( ( thumbPressed ? pressedImages : thumbHover ? hoverImages : normalImages )[1] ) );
    g2d.drawImage( ( plusPressed ? pressedImages : plusHover ? hoverImages : normalImages )[2].getImage(), (int)plusRect.getX(), (int)plusRect.getY(), paint.getObserver( ( plusPressed ? pressedImages : plusHover ? hoverImages : normalImages )[2] ) );
    
   return;

  }
  
  @Override
  public void reset() {
  	super.reset();
   	return;
  }
  
  public void mouseDragged( MouseEvent event ) {
  	if ( draggingThumb ) {
	  	Point2D p = toLocalPoint( event.getX(), event.getY() );
	  	if ( orientation == Orientation.HORIZONTAL ) {
		  	// Inside the travel range the thumb moves by the pointer's change since the previous
		  	// event, which holds because mouseMoved updates mouseX only after this step. Between
		  	// thumbLength - 5 and thumbLength, and in the mirrored band at the far end, nothing
		  	// changes; beyond those bands the value snaps to 0 or 100.
		  	if ( p.getX() >= thumbLength && p.getX() <= preferredWidth - thumbLength ) {
		  		int move = (int)( Math.ceil( p.getX() ) - mouseX );
		  		setThumbPosition( (int)thumbRect.getX() + move - thumbLength );
				fireStateChanged( );
		  	}
		  	else if ( p.getX() < thumbLength - 5 ) {
		  		setValue( 0.0f );
		  		fireStateChanged( );
		  	}
		  	else if ( p.getX() > preferredWidth - ( thumbLength - 5 ) ) {
		  		setValue( 100.0f );
		  		fireStateChanged( );
		  	}
		  }
		  else {
		  	// Vertically there is no dead band: leaving the range snaps to 0 or 100 at once.
		  	if ( p.getY() >= thumbThickness && p.getY() <= preferredHeight - thumbThickness ) {
		  		int move = (int)( Math.ceil( p.getY() ) - mouseY );
		  		setThumbPosition( (int)thumbRect.getY() + move - thumbThickness );
				fireStateChanged( );
		  	}
		  	else if ( p.getY() < thumbThickness ) {
		  		setValue( 0.0f );
		  		fireStateChanged( );
		  	}
		  	else if ( p.getY() > preferredHeight - thumbThickness ) {
		  		setValue( 100.0f );
		  		fireStateChanged( );
		  	}
		  }
  	}

   	mouseMoved( event );

   	return;
  }

  private final void fireStateChanged() {
  	if ( valueListener != null ) {
  		valueListener.stateChanged( new ChangeEvent( this ) );
  	}
  	return;
  }

  public void setValue( float value ) {
  	// The clamped value becomes an offset over the thumb's travel, the length less both buttons
  	// and the thumb, so width 200 and value 50 give 50 * 104 / 100 = 52.
  	if ( value < 0.0f ) value = 0.0f;
  	if ( value > 100.0f ) value = 100.0f;
  	if ( orientation == Orientation.HORIZONTAL ) {
	  	setThumbPosition( (int)( value * ( preferredWidth - 3 * thumbLength ) / 100.0f ) );
  	}
  	else {
  		setThumbPosition( (int)( value * ( preferredHeight - 3 * thumbThickness ) / 100.0f ) );
  	}
   	return;
  }

  /**
   * Takes an offset measured from the end of the minus button, adds the button size, clamps the
   * result, moves the thumb and recomputes value from the clamped position; with preferredWidth
   * 200 the thumb's x stays within 32..136, so an offset of 68 puts it at 100.
   */
  private final void setThumbPosition( int x ) {
  	if ( orientation == Orientation.HORIZONTAL ) {
	  	x += thumbLength;
	  	if ( x < thumbLength ) x = thumbLength;
	  	if ( x > preferredWidth - ( thumbLength << 1 ) ) x = preferredWidth - ( thumbLength << 1 );
	  	thumbRect.setLocation( x, (int)thumbRect.getY() );
	  	value = ( x - thumbLength ) * valueScale;
  	}
  	else {
  		// fudge...
  		if ( x == 0 ) {
  			x = -5;
  		}
  		else if ( x == thumbThickness ) {
  			x = thumbThickness;
  		}
		x += thumbThickness;
	  	if ( x < thumbThickness ) x = thumbThickness;
	  	if ( x > preferredHeight - ( thumbThickness << 1 ) ) x = preferredHeight - ( thumbThickness << 1 );
	  	thumbRect.setLocation( (int)thumbRect.getX(), x );
	  	value = Math.max( 0, ( x - thumbThickness ) * valueScale );
  	}
  	return;
  }
  
  public void mouseMoved( MouseEvent event ) {
	Point2D p = toLocalPoint( event.getX(), event.getY() );
  	mouseX = (int)Math.ceil( p.getX() );
  	mouseY = (int)Math.ceil( p.getY() );
  	return;
  }

  public void mouseClicked( MouseEvent e ) {
  	return;
  }

  // moves the thumb by the given number of twentieths of the slider length
  public void scroll( int steps ) {
  	// With preferredWidth 200 each step is 200 / 20 = 10 pixels, so 3 steps move the thumb 30
  	// pixels; a change is fired even when the clamp leaves the thumb where it was.
  	if ( orientation == Orientation.HORIZONTAL ) {
	  	setThumbPosition( (int)( thumbRect.getX() - thumbLength + preferredWidth / 20 * steps ) );
	}
	else {
		setThumbPosition( (int)( thumbRect.getY() - thumbThickness + preferredHeight / 20 * steps ) );
	}
  	fireStateChanged();
  	return;
  }

  public void mousePressed( MouseEvent event ) {
  	Point2D p = toLocalPoint( event.getX(), event.getY() );
  	// Only the primary button acts; a press on the thumb starts a drag and fires no change, unlike
  	// the other three cases.
  	if ( event.getButton() == MouseEvent.BUTTON1 && thumbRect.contains( p ) ) {
  		draggingThumb = true;
  	}
  	else if ( event.getButton() == MouseEvent.BUTTON1 && minusRect.contains( p ) ) {
	  	if ( orientation == Orientation.HORIZONTAL ) {
  			// The buttons step the thumb by a tenth of the length, which is 20 pixels for
  			// preferredWidth 200.
  			setThumbPosition( (int)( thumbRect.getX() - thumbLength - preferredWidth / 10 ) );
	  	}
	  	else {
	  		setThumbPosition( (int)( thumbRect.getY() - thumbThickness - preferredHeight / 10 ) );
	  	}
  		fireStateChanged();
  	}
  	else if ( event.getButton() == MouseEvent.BUTTON1 && plusRect.contains( p ) ) {
	  	if ( orientation == Orientation.HORIZONTAL ) {
  			setThumbPosition( (int)( thumbRect.getX() - thumbLength + preferredWidth / 10 ) );
  		}
  		else {
  			setThumbPosition( (int)( thumbRect.getY() - thumbThickness + preferredHeight / 10 ) );
  		}
  		fireStateChanged();
  	}
  	else if ( event.getButton() == MouseEvent.BUTTON1 ) {
  		
	  	if ( orientation == Orientation.HORIZONTAL ) {
  			// A track click steps a tenth of the length toward the click point, shifted back by
  			// thumbLength; if the step would pass that point, the offset becomes the point less
  			// half a thumb. With width 200 and the thumb at x 100, a click at 60 shifts to 28 and
  			// steps to offset 68 - 20 = 48, which is not below 28, so the thumb moves to x 80.
  			p.setLocation( p.getX() - thumbLength, p.getY() );
  			int xdelta = (int)( thumbRect.getX() - thumbLength + ( p.getX() < thumbRect.getCenterX() ? -1 : 1 ) * ( preferredWidth / 10 ) );
  			
  			if ( p.getX() < thumbRect.getCenterX() && xdelta < p.getX() ) {
  				xdelta = (int)p.getX() - thumbLength / 2;
  			}
  			else if ( p.getX() > thumbRect.getCenterX() && xdelta > p.getX() ) {
  				xdelta = (int)p.getX() - thumbLength / 2;
  			}
  			
  			setThumbPosition( xdelta );
  		}
  		else {
  			p.setLocation( p.getX(), p.getY() - thumbThickness );
  			int ydelta = (int)( thumbRect.getY() - thumbThickness + ( p.getY() < thumbRect.getCenterY() ? -1 : 1 ) * ( preferredHeight / 10 ) );
  			
  			if ( p.getY() < thumbRect.getCenterY() && ydelta < p.getY() ) {
  				ydelta = (int)p.getY() - thumbThickness / 2;
  			}
  			else if ( p.getY() > thumbRect.getCenterY() && ydelta > p.getY() ) {
  				ydelta = (int)p.getY() - thumbThickness / 2;
  			}
  			
  			setThumbPosition( ydelta );
  		}
  		
  		fireStateChanged();
  	}
  	return;
  }

  public void mouseReleased( MouseEvent event ) {
	if ( event.getButton() == MouseEvent.BUTTON1 ) draggingThumb = false;
  	return;
  }

  public void mouseEntered( MouseEvent event ) {
  	return;
  }

  public void mouseExited( MouseEvent event ) {
  	return;
  }

  @Override
  public boolean hasValue() {
  	return true;
  }
  
  @Override
  public void dispatchMouse( MouseEvent event ) {
  	// Only press, release, move and drag are handled; clicks, enters, exits and wheel events are
  	// ignored.
  	switch ( event.getID() ) {
  		case MouseEvent.MOUSE_PRESSED:
  			mousePressed( event );
  			break;
  		case MouseEvent.MOUSE_RELEASED:
  			mouseReleased( event );
  			break;
  		case MouseEvent.MOUSE_MOVED:
  			mouseMoved( event );
  			break;
  		case MouseEvent.MOUSE_DRAGGED:
  			mouseDragged( event );
  			break;
  		default:
  			break;
	}
  	return;
  }
  
  @Override
  public void setChangeListener( ChangeListener l ) {
  	this.valueListener = l;
  	return;
  }
  
  /**
   * Returns value as last computed by setThumbPosition.
   */
  public float getValue() {
  	return value;
  }
  
  @Override
  public void collectNodes( Set s ) {
  	collectAll( s, normalImages );
  	collectAll( s, hoverImages );
  	collectAll( s, pressedImages );
  	collectOne( s, icon );
  	return;
  }
  
}
