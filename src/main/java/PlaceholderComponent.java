/*
 * Graph element that paints a box with a gradient or solid fill, optional rounded corners, a drop
 * shadow, a highlight glow and a border on chosen sides. It has a fixed preferred size, or it
 * wraps another element and sizes itself around it with padding. Each draw chooses its colors by
 * state: the active colors when activeStyle is set, the hover colors when the pointer is over it, and
 * the plain colors otherwise. Any colour that is null in the chosen state keeps its plain value.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Set;

public class PlaceholderComponent extends GraphElement {

	private Color baseColor;
	private Color fillColor;
	private Color borderColor;
	private Color hoverBaseColor;
	private Color hoverFillColor;
	private Color hoverBorderColor;
	private  Color activeBaseColor;
	private  Color activeFillColor;
	private  Color activeBorderColor;
	
	private final GraphElement wrapped;
	private int paddingX;
	private int paddingY;
	
	/**
	 * A null radius selects square corners and per-side border lines, while a value selects
	 * rounded shapes with that arc size.
	 */
	private Integer radius = null;
    private boolean top = true;
    private boolean right = true;
    private boolean bottom = true;
    private boolean left = true;
	private boolean activeStyle = false;
    private boolean shadow = false;
    private boolean highlight= false;
	private Color[] shadowColors = BorderPainter.DEFAULT_SHADOW_COLORS;

	public PlaceholderComponent(int z, String name, Color color, int w, int h) {
		this(z, name, color, w, h, null);
	}
	
	public PlaceholderComponent(int z, String name, Color color, int w, int h, GraphElement wrapped) {
		super(z, name);
		this.fillColor=color;
		this.preferredWidth=w;
		this.preferredHeight=h;
		this.wrapped=wrapped;
		if(wrapped!=null) {
			// A wrapped element must have a label, because that label becomes this element's
			// anchor name; otherwise construction fails with a RuntimeException.
			if(wrapped.getLabel()==null) 
				throw new RuntimeException(StringTable.get(6754)
					   + name + StringTable.get(6792));
			this.setAnchorName(wrapped.getLabel());
			setPadding(3, 4, 128);
		}
	}
	
	public void setPadding(int paddingX, int paddingY, int alpha) {
		this.paddingX=paddingX;
		this.paddingY=paddingY;
		// Each call adds a new Tween effect with the alpha cast to a byte, on top of any effects
		// added before.
		addEffect(new Tween(0, 0, 0, 1, 0, (byte) alpha, false));
	}

	@Override
	protected void draw(PaintContext ctx) {
		Color baseColor= this.baseColor;
		Color fillColor = this.fillColor;
		Color borderColor= this.borderColor;
		// Active state takes precedence over hover, and hover is only checked when not active.
		if(activeStyle) {
			if(this.activeBaseColor!=null) baseColor=activeBaseColor;
			if(this.activeFillColor!=null) fillColor= activeFillColor;
			if(this.activeBorderColor!=null) borderColor= activeBorderColor;

		} else if(isAtPointer(ctx)) {
			if(this.hoverBaseColor!=null) baseColor= hoverBaseColor;
			if(this.hoverFillColor != null) fillColor = hoverFillColor;
			// On hover the border uses hoverBorderColor when it is set.
			if(this.hoverBorderColor!=null) borderColor= hoverBorderColor;
		}
		
		Graphics2D g= ctx.getGraphics();
		AntialiasHints.apply(g, true);
		int w = this.getWidth();
		int h = getHeight();


		// A gradient runs from base to fill only when the two differ, and it ignores radius,
		// shadow and highlight; an equal or null base falls through to a solid fill.
		if(baseColor!=null && !baseColor.equals(fillColor)) {
			ControlComponent.drawGradient(g, w, h, baseColor, fillColor);
		} else if(fillColor!=null) {
			g.setColor(fillColor);
			if(radius!=null) {
                RoundRectangle2D.Float shape = new RoundRectangle2D.Float(0,0, w-1, h, radius, radius);
                // The shadow is drawn inset by 2 and 4 pixels before the fill, so the rounded fill
                // then covers its inner part and only the edge glow stays visible.
                if(shadow) BorderPainter.drawEdge(g, new RoundRectangle2D.Float(2,4,w-1-4, h-4,radius,radius), 6.5f, 
                		BorderPainter.SHADOW_COLOR, shadowColors);
                if(activeStyle && highlight) BorderPainter.drawEdge(g, shape, 9f,BorderPainter.SHADOW_COLOR
                		,BorderPainter.HIGHLIGHT_COLORS);
                // The colour is set again because drawEdge may have changed it.
                g.setColor(fillColor);
                g.fill(shape);
			} else g.fillRect(0,0, w, h);
		}
		if(borderColor!=null) {
			g.setColor(borderColor);
			if(radius !=null) {
				g.draw(new RoundRectangle2D.Float(0, 0,w-1,h, radius, radius));
			} else {
				if(top) g.drawLine(0,0,w-1,0);
				if(right) g.drawLine(w-1,0,w-1,h-1);
				if(bottom) g.drawLine(0,h-1,w-1,h-1);
				if(left) g.drawLine(0,0,0,h-1);
			}
		}
	}

	@Override
	public int getHeight() {
		// With a wrapped element the size follows it; with the default padding 3 and 4, a wrapped
		// element of 20 by 10 gives width 26 and height 18.
		return wrapped==null? super.preferredHeight: wrapped.getHeight()+2*paddingY;
	}
	
	@Override
	public int getWidth() {
		return wrapped==null? super.preferredWidth: wrapped.getWidth()+2*paddingX;
	}
	
	@Override
	public void collectNodes(Set result) {
	}

	public void setBaseColor(Color baseColor) {
		this.baseColor = baseColor;
	}

	public void setFillColor(Color color) {
		this.fillColor = color;
	}

	public void setHoverFillColor(Color c) {
		this.hoverFillColor= c;
	}

	public void setBorderColor(Color c) {
		this.borderColor=c;
	}

	public void setBorderVisibility(boolean top, boolean right, boolean bottom,
			boolean left) {
		this.top=top;
		this.right=right;
		this.bottom=bottom;
		this.left=left;
	}

}
