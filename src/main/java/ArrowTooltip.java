/*
 * Draws a bubble label with an arrow image on one side, and can fade it in by changing its drawn
 * height before the inherited text appears. Joining a canvas also inserts a companion placeholder
 * element, moved by the arrow offset. The tooltip then takes the placeholder's label as its anchor
 * name. Leaving a canvas removes the placeholder again. arrowSide indexes the images array and
 * picks the direction for both drawArrowImage and adjustForArrow.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Set;

/** A speech bubble or "tooltip" with an arrow pointing to another element. */
public class ArrowTooltip extends AnimatedLabel {

	protected static Icon[] sharedImages;

	protected Icon[] images;

	/** Starts at 0 for down arrow and increments by 1 clockwise.*/
	protected byte arrowSide;

	protected int offsetX=0;
	protected int offsetY=0;

	private PlaceholderElement arrow;
	protected Collector painter;
	/**
	 * Fade progress is measured from construction time, not from the moment the tooltip first
	 * joins a canvas.
	 */
	private long fadeStartTime=System.currentTimeMillis();
	private int fadeDuration=0;
	private  Color highlightColor=new Color(255, 246, 169);
	private int marginX;
	private int marginY;
    protected final Rectangle bounds;
    protected String text;
    protected boolean highlighted=false;


	public ArrowTooltip(final int z, final String name, final String text, final byte arrowSide, final int fontSize, final int fontStyle, final Rectangle bounds) {
   				this(z, name, text, arrowSide, null, fontSize, fontStyle, 16, bounds);
	}

        public ArrowTooltip(final int z, final String name, final String text, final byte arrowSide, final String fontName, final int fontSize, final int fontStyle, final int padding, final Rectangle bounds) {
   				// Without an explicit painter, the background painter is created from string table
   				// entry 113959.
   				this(z, name, text,arrowSide, fontName, fontSize, fontStyle, padding, bounds, Collector.create(StringTable.lookup(113959)));
	}

        public ArrowTooltip(final int z, final String name, final String text, final byte arrowSide, final String fontName, final int fontSize, final int fontStyle, final int padding, final Rectangle bounds, final Collector painter) {
   				super(name, z, text, fontName, fontSize, fontStyle, Color.BLACK, null, -1, padding);
   				this.arrowSide=arrowSide;
   				this.text=text;
                                this.bounds = bounds;
                                this.painter=painter;
                                // Copies the current static array reference. A null array means no
                                // arrow is drawn, and reassigning sharedImages later does not
                                // change instances already built.
                                this.images=sharedImages;
	}

 	@Override
        protected void draw(final PaintContext host) {
    	  	// if debugging, add marker
    	  	if(getCanvas().isDebugOverlay()) {
    	  		final Graphics2D g=host.getGraphics();
    	  		g.setColor(Color.YELLOW);
    	  		g.setStroke(new BasicStroke(2));
    	  		g.drawRect(0, 0, getWidth(), getHeight());
    	  		g.drawLine(0, 0, getWidth(), getHeight());
    		  	g.drawLine(0, getHeight(), getWidth(), 0);
    	  	}

    	  	final long time=System.currentTimeMillis();

    	  	float tweenValue = 0;
			float waitThreshold=0;



			// get fade time
			if(fadeDuration>0) {
				// tweenValue runs from 0 to 1 over fadeDuration milliseconds and is clamped at 1.
				// With a fadeDuration of 0 it is 1 at once.
				final long elapsed=time-fadeStartTime;
				if(elapsed>=fadeDuration) {
					tweenValue = 1;
				}
				else {
					tweenValue = (float)elapsed/fadeDuration;
				}
	    	}
			else {
				tweenValue = 1;
    	  	}


    	  	final Graphics2D g=host.getGraphics();
    	  	final int w=getWidth();
    	  	int h=getHeight();


			// if fade being used, translate vertically
			if(tweenValue<1) {
				final int moveHeight=20;
				final int startY=10;
				// The height first grows from 20 to h+10, then settles back to h. With h 90, the
				// threshold is 0.9. A tween of 0.45 gives a height of 20+80*0.5=60, drawn 15
				// pixels down; a tween of 0.95 gives a height of 100-10*0.5=95.
				waitThreshold=(float)h/(h+startY);

	    	  	if(tweenValue<waitThreshold) {
        			h=Math.round(moveHeight+(h-moveHeight+startY)*(tweenValue/waitThreshold));
    		  	}
    		  	else {
    		  		h=Math.round(h+startY-startY*((tweenValue-waitThreshold)/(1-waitThreshold)));
    		  	}
        	  	g.translate(0, getHeight()/2-h/2);
    		}

  			// paint background
  			painter.paint(g, 0, 0, w, h, host.getHost(), getCanvas().getDisplayComponent());

    	  	// The arrow is drawn in a space shifted by minus the offset, and the next translate
    	  	// undoes that shift before the content is drawn.
    	  	g.translate(-offsetX, -offsetY);

			// draw the arrow
            drawArrowImage(host, w, h);

    	  	g.translate(offsetX, offsetY);

		  	// Text content is painted only once the fade has completed, inside the margin
		  	// translation.
		  	if(tweenValue>=1) {
    	  		g.translate(marginX, marginY);
	    		paintContent(host);
    	  		g.translate(-marginX, -marginY);
    	  	}


    		if(shouldRender(host) && host.getAlpha() >= 0.01) {
	    		// Shows a hand cursor only when the tooltip renders with an alpha of at least
	    		// 0.01. That happens when highlighted differs from isFinished, or when the tooltip
	    		// is not highlighted and it or its placeholder is still animating.
	    		if ((highlighted != isFinished()) || (!highlighted && (isAnimating() || (getPlaceholder()!=null && getPlaceholder().isAnimating())))) {
    	  				host.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    		    }
    		}

    	  	// keep repainting until finished
    	  	if(!isFinished()) {
    	  		// Requests another frame while unfinished, so the fade and animation keep
    	  		// advancing without outside repaints.
    	  		host.markDirty();
    	  	}


        }

   		protected void drawArrowImage(final PaintContext host, final int w, final int h) {
   			if(images!=null) {
                		final Graphics2D g=host.getGraphics();
                		// arrowSide indexes images directly, so the array needs an entry at that
                		// index.
                		final ImageObserver target=host.getObserver(images[arrowSide]);
                		final Image image=images[arrowSide].getImage();
                		final int imageHeight=images[arrowSide].getHeight(target);
                		final int imageWidth=images[arrowSide].getWidth(target);

                		// The arrow overlaps the bubble edge by 6 pixels, or by 5 on side 3. On
                		// side 0, with w 100 and an image width of 20, the arrow is drawn at x 40,
                		// y h-6.
                		final int centerCorrecter=6;
                		switch(arrowSide) {
                			case 1: {
                				g.drawImage(image, (-imageWidth+centerCorrecter), (h/2-imageHeight/2), target);
                				break;
                			}
                			case 0: {
                				g.drawImage(image, (w/2-imageWidth/2), (h-centerCorrecter), target);
                				break;
                			}
                			case 2: {
                				g.drawImage(image, (w/2-imageWidth/2), (-imageHeight+centerCorrecter), target);
                				break;
                			}
                			case 3: {
                				g.drawImage(image, w-centerCorrecter+1, (h/2-imageHeight/2), target);
                				break;
                			}
                		}
   			}

   		}

   	protected void paintContent(final PaintContext host) {
   		super.draw(host);
   	}

	 /**
	  * Moves p away from the bubble on the arrow's side by the bounds size plus half the tooltip
	  * size plus 15. On side 0, a bounds height of 30 and a tooltip height of 40 add 65 to p.y.
	  * Nothing happens when bounds is null.
	  */
	 public void adjustForArrow(final Point p) {
                if(bounds!=null) {
			final int gap=15;
                	switch(arrowSide) {
                		case 1: {
                 			p.x-=(bounds.width+getWidth()/2+gap);
                			break;
                		}
                		case 0: {
                 			p.y+=(bounds.height+getHeight()/2+gap);

                			break;
                		}
                		case 2: {
                 			p.y-=(bounds.height+getHeight()/2+gap);
                			break;
                		}
                		case 3: {
                 			p.x+=(bounds.width+getWidth()/2+gap);
                			break;
                		}
                	}
                }
	 }

	 @Override
         public Object getData() {

         	String s=text;
         	// Once highlighted and finished, the tooltip reports null data instead of its text.
         	if(highlighted && isFinished()) {
         		s=null;
         	}
         	return s;
         }

	 @Override
	 public void setCanvas(final GraphCanvas group) {
                if(group!=null) {
                	arrow=new PlaceholderElement(getLabel()+StringTable.lookup(110489));
                	// The placeholder takes the tooltip's current anchor before the tooltip
                	// switches its own anchor to the placeholder's label, so this order matters.
                	arrow.setAnchorName(getAnchorName());
                	final Point p=new Point(-offsetX, -offsetY);
                    adjustForArrow(p);
                    // The Tween is built from the negated adjusted point. For the side 0 example
                    // above, with zero offsets, that is (0, -65).
                    arrow.addEffect(new Tween(-p.x, -p.y));
                    if(fadeDuration>0) {
    	            	arrow.addEffect(new PositionTween(0, 0, false));
    		           	arrow.addEffect(new PositionTween(fadeDuration/2, 255, false));
                    }
                   group.insertItem(arrow);
                   setAnchorName(getLabel()+StringTable.lookup(110489));
                }
                else {
                	// The placeholder's own canvas is asked: the canvas resets this tooltip, which
                	// clears getCanvas, before it calls setCanvas(null).
                	final GraphCanvas canvas=arrow!=null? arrow.getCanvas() : null;
                	if(canvas!=null) {
                    	canvas.removeItem(arrow);
                    	canvas.removeGroup(getLabel()+StringTable.lookup(110489));
                	}
                }
                super.setCanvas(group);
	}

        /**
         * Returns the placeholder. It is null until the tooltip first joins a non-null canvas,
         * which is why draw checks it.
         */
        public PlaceholderElement getPlaceholder() {
        	return arrow;
        }

        @Override
        public void collectNodes(final Set col) {

        	// add static components
        	collectInto(col, painter);
        	// Reports only the shared parts: the background painter and the arrow images.
        	collectAll(col, images);

        }

    }
