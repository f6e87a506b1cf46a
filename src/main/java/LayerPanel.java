/*
 * Paints one image element, choosing a normal, hover or pressed icon by whether this element's key
 * is found in a shared attribute of the paint context, and can paint the normal icon underneath.
 * draw picks the icon and hands it to drawImage. drawImage places it with alignX/alignY and the
 * scale or scale-to-fit factor, or tiles it, or crops a centered square into a circular or
 * fixed-size box, and records it in lastImage for excludesPoint. When animated, animateFade raises
 * the context alpha over 200 ms of frame time once an icon that was seen unloaded has loaded.
 * getWidth/getHeight use the superclass size when it is non-negative, and otherwise cached image
 * sizes or the diameter.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * A LayerPanel is a Layer that represents a static, two-dimensional image. It
 * paints by drawing a single Image (or two Images in certain cases).
 */
public class LayerPanel extends GraphElement implements ComponentProvider {
    /**
     * The default image. It is replaced by Icon.EMPTY when no usable image
     * is given.
     */
    private Icon image;

    /**
     * The image painted while this element is hot.
     */
    private Icon hoverImage;

    /**
     * The image painted while this element is hot and the context is enabled.
     */
    private Icon pressedImage;

    /**
     * If <code>true</code> draw the primary image as well as the
     * secondary image.
     */
    private boolean drawsBase;

    /**
     * A key that is unique to this object. It is built from the name and the
     * creation time.
     */
    private final String uniqueKey;

    /**
     * A key derived from the name, or null if there is no name.
     */
    private final String tag;

    /**
     * By default, this name is null. If null, it has no effect. If not null,
     * and a hoverImage is present, then the hoverImage will be painted if
     * any element in the group is hot.
     */
    private String groupName;

    /**
     * If this is a circular or fixed-size layer, this is the number of pixels
     * of the width and the height of the requested output.
     */
    private int diameter;

    /**
     * If <code>true</code>, we're dealing with a circle.
     */
    private boolean circular;

    /**
     * A flag to enforce the dimensions of an image (circular or square). Will
     * not honor scale-to-fit requests.
     */
    private boolean fixedSize;

    /**
     * If true, points are tested against the image painted last.
     */
    private boolean hitEnabled;

    /** Specifies alignment of this image on the canvas. */
    private Alignment alignment = Alignment.DEFAULT;

    /** The image painted last; used for hit tests. */
    private volatile Icon lastImage;

    /** A flag that specifies whether to tile an image or not. By default,
     *  it will not tile.
     */
    private boolean tiled = false;

    /**
     * A cached width of the image. Zero until computed.
     */
    private int cachedWidth;

    /**
     * A cached height of the image. Zero until computed.
     */
    private int cachedHeight;

    /***********************************************************************
     **
     ** Transition parameters
     **
     ***********************************************************************/

    /** If <code>true</code>, the image is scaled to fit this element's bounds. */
    private boolean scaleToFit;

    /** Flag to say if we are currently fading or not. */
    private boolean fading = false;

    /** Start time for fading. A value of <code>-1</code> tells the system
     *  that we're not fading (or to stop). */
    private long fadeStartTime = -1;

    /** If <code>true</code>, images fade in once they are loaded. */
    private boolean animated;

    /** The time used to calculate a fade. */
    private long currentTime;

    /** Scale factor of the image; 1 means unscaled. */
    private float scale = 1.0f;

    /** A property that reads and writes the scale of a LayerPanel. */
    public final static Property SCALE_PROPERTY = new PropertyBase<Double>() {
        // The element must be a LayerPanel; any other GraphElement makes the cast throw
        // ClassCastException.
        public Double getValue(PaintContext context, GraphElement element) {
            LayerPanel w = (LayerPanel) element;
            return Double.valueOf(w.scale);
        }
        public void setValue(Double value, PaintContext context, GraphElement element) {
            LayerPanel w = (LayerPanel) element;
            // The value is narrowed to float and read on the next drawImage call, but only on the
            // plain path, where the element is neither circular nor fixed-size. A null value
            // throws NullPointerException when floatValue is called.
            w.scale = value.floatValue();
        }
    };

    /***********************************************************************
     **
     ** Constructors
     **
     ***********************************************************************/

    /**
     * Constructs a LayerPanel object using only an Icon (no name).
     * @param icon a Icon that will be our image.
     */
    public LayerPanel(int z, Icon icon) {
        // With a null name the tag stays null, and string concatenation puts the text "null" into
        // uniqueKey.
        this(z, null, icon, null, null, null);
    }

    /**
     * Constructs a LayerPanel object using a name and an Icon.
     * @param name a String that represents the name of the
     *   LayerPanel instance.
     * @param icon a Icon that will be our image.
     */
    public LayerPanel(int z, String name, Icon icon) {
        this(z, name, icon, null, null, null);
    }

    /**
     * Constructs a LayerPanel object using three Icons (no name).
     * @param image a Icon that will be our image.
     * @param hoverImage a Icon that will be shown while the LayerPanel is hot
     */
    public LayerPanel(int z, Icon image, Icon hoverImage, Icon pressedImage, String data) {
        this(z, null, image, hoverImage, pressedImage, data);
    }

    /**
     * Most general form: name, base image, mouse over, mouse pressed.
     * @param name
     * @param image
     * @param hoverImage
     * @param pressedImage
     * @param data
     */
    public LayerPanel(int z, String name, Icon image, Icon hoverImage, Icon pressedImage, String data) {
        super(z, name);
        // Only the primary image is checked: a null icon, or an icon whose getImage is null,
        // becomes Icon.EMPTY, so draw always has a non-null image. Hover and pressed may stay
        // null, which means "no alternate".
        this.image = isEmptyImage(image)? Icon.EMPTY : image;
        this.hoverImage = hoverImage;
        this.pressedImage = pressedImage;
        setData(data);
        this.tag = name==null? null : StringTable.get(6588) + name;
        // Appending System.nanoTime() makes the key depend on creation time as well as the name;
        // draw compares this key with the published attribute to decide whether this panel is hot.
        this.uniqueKey = StringTable.get(6595) + name + StringTable.get(16) + System.nanoTime();
        super.preferredHeight = -1;
        super.preferredWidth = -1;
    }

    /** Returns the key derived from the name of this panel.
     *  @return the tag, or null if the panel has no name.
     */
    public String getTag() {
        // Returns the name-derived tag that draw adds to the context while hot; null when
        // constructed without a name.
        return this.tag;
    }

    /**
     * Sets the group name.
     * @param name new group name
     */
    public void setGroupName(String name) {
        // When the context has an attribute with this name, draw paints the hover image even if
        // this panel did not publish its own key.
        groupName = name;
    }

    /**
     * Sets whether the primary image is painted behind the hot image.
     * @param drawsBase new value to toggle
     */
    public void setDrawsBase(boolean drawsBase) {
        // Has an effect only while hot: draw then paints the primary image first and the hover or
        // pressed image over it.
        this.drawsBase = drawsBase;
    }

    /**
     * Sets whether points are tested against the image painted last.
     * @param hitEnabled specifies whether the painted image should be considered for
     *        hit events (true) or not.
     */
    public void setHitEnabled(boolean hitEnabled) {
        // When false, excludesPoint always returns false, whatever lastImage holds.
        this.hitEnabled = hitEnabled;
    }

    /**
     * This particular object sets itself up as a circular object.
     */
    public void setCircular(int dim) {
        // Sets circular so that drawImage crops a square and clips it to an ellipse of this
        // diameter; getWidth/getHeight report dim when the superclass size is negative.
        diameter = dim;
        circular = true;
    }

    /**
     * Fixes the size of the Image canvas this object represents.
     * @param dim the dimension of a square
     */
    public void setFixedSize(int dim) {
        diameter = dim;
        // Uses the same square-crop path as the circular case but without the elliptical clip;
        // scale and scaleToFit are not applied on that path.
        fixedSize = true;
    }

    /** Paints this element, choosing the normal, hover or pressed image.
     *  @param context a non-null PaintContext.
     */
    @Override
    protected void draw(PaintContext context) {
        GraphCanvas parent = getCanvas();
        // The debug outline and its diagonals are painted before the image, so the image covers
        // them where it is opaque.
        if (parent!=null && parent.isDebugOverlay()) {
            Graphics2D g2 = context.getGraphics();
            g2.setColor(Color.PINK);
            g2.setStroke(new BasicStroke(2f));
            g2.drawRect(0, 0, getWidth(), getHeight());
            g2.drawLine(0, 0, getWidth(), getHeight());
            g2.drawLine(0, getHeight(), getWidth(), 0);
        }

        boolean drawKey = false;
        Icon toPaint = image;

        if (context.hasPointer()) {
            // Competes for the hot key only when there is something different to show: a hover
            // image, or a pressed image while a button is down.
            if (hoverImage!=null || (pressedImage!=null && context.isButtonDown())) {
                drawKey = shouldRender(context);
                if (drawKey) {
                    // Writes this panel's key into a shared attribute; the equality test below
                    // reads the attribute back and does not rely on drawKey alone.
                    context.setAttribute(StringTable.get(6576), uniqueKey);
                }
            }
        }

        // We are hot if our key is the one that was published.
        boolean isHot = drawKey && uniqueKey.equals(context.getAttribute(StringTable.get(6576)));
        // Pressed wins over hover when it exists and a button is down. For example, with
        // hover H and pressed P, a context with a button down paints P and one without paints H.
        if (isHot) {
            if (tag!=null) context.addKey(tag);
            toPaint = context.isButtonDown() && pressedImage!=null? pressedImage : hoverImage;
        }
        // Look for instances where the group is hot. If that is the case,
        // draw the "hover image" regardless.
        if (groupName!=null && hoverImage!=null && toPaint == image && context.hasAttribute(groupName)) {
            isHot = true;
            toPaint = hoverImage;
        }
        // If requested, paint the original image behind the hot image.
        if (isHot && drawsBase) {
            // The base is drawn first so the chosen icon overlays it; the second drawImage call
            // overwrites lastImage, so hit tests use toPaint.
            drawImage(context, image);
        }

        // Paint the chosen image.
        drawImage(context, toPaint);
    }

    /** Draws the specified image, taking into account alignment, scaling,
     *  tiling, clipping and fading.
     *  @param context a non-null PaintContext.
     *  @param primary a non-null Icon
     */
    protected boolean drawImage(PaintContext context, Icon primary) {
        boolean isDone = false;
        Graphics2D g = context.getGraphics();

        // The fade changes the context alpha before anything is drawn, so it applies to this
        // icon's paint.
        if (animated) animateFade(context, primary);

        //-------------------------------------------------------------------
        //
        // Get the image size. Note that the image size is not necessarily
        // what we're painting. We might be clipping it.
        //
        //-------------------------------------------------------------------
        ImageObserver io = context.getObserver(primary);
        int originalWidth = primary.getWidth(io);
        int originalHeight = primary.getHeight(io);

        // These positions come from the unscaled size and are replaced below when a scale factor
        // applies or the box is circular or fixed-size.
        float startX = alignX(originalWidth);
        float startY = alignY(originalHeight);

        //-------------------------------------------------------------------
        //
        // If we're neither circular nor of a fixed size, draw directly.
        //
        //-------------------------------------------------------------------
        if (!circular && !fixedSize) {
            float width = originalWidth;
            float height = originalHeight;
            // Scale-to-fit takes the smaller ratio to keep the aspect. Example: element 200x100,
            // image 400x400 gives factor min(0.5, 0.25) = 0.25 and a 100x100 draw; centered, that
            // starts at x 50, y 0.
            if (scaleToFit || scale != 1) {
                // Two choices: scale to fit, or the scale property
                float factor = scaleToFit? Math.min(getWidth() / width, getHeight() / height)
                                          : scale;

                width = width * factor;
                height = height * factor;
                width = Math.round(width);
                height = Math.round(height);
                // Re-aligned with the scaled size because the offset depends on the drawn size,
                // not the source size.
                startX = Math.round(alignX(width));
                startY = Math.round(alignY(height));
            }
            if (tiled) {
                isDone = primary.drawTiled(g, (int) startX, (int) startY, (int) width, (int) height, io);
            } else {
                // Graphics.drawImage returns false while the image is still loading; that result
                // feeds the return value.
                isDone = g.drawImage(primary.getImage(), (int) startX, (int) startY, (int) width, (int) height, io);
            }
        }
        //-------------------------------------------------------------------
        //
        // Otherwise, we're dealing with a clipped image (so we set up a clip,
        // and perform an actual cropping).
        //
        //-------------------------------------------------------------------
        else {
           // A non-positive source size skips drawing altogether, but lastImage is still updated
           // below.
           if (originalWidth > 0 && originalHeight > 0) {
            startX = alignX(diameter);
            startY = alignY(diameter);
            // Side of the largest square that fits in the image
            int edge = originalWidth < originalHeight ? originalWidth : originalHeight;

            // Crop a centered square; the vertical offset is capped at a
            // twentieth of the height.
            int startXS = (originalWidth - edge) / 2;
            // Example: a 300x500 image gives edge 300, startXS 0 and startYS 100, but offset 25
            // caps startYS at 25, so tall images keep the crop near the top.
            int startYS = (originalHeight - edge) / 2;
            int offset = originalHeight / 20;

            if (startYS > offset) {
                startYS = offset;
            }

            // The current clip is saved so the ellipse clip does not leak into later painting.
            Shape origClip = g.getClip();

            try {
                // The ellipse has the same bounds as the destination square, so only the square's
                // corners are cut away.
                if (circular) context.setClip(new Ellipse2D.Float(startX, startY, diameter, diameter));

                // Maps the source square (startXS, startYS) to (startXS+edge, startYS+edge) onto a
                // diameter x diameter destination square.
                isDone = g.drawImage(primary.getImage(), (int) startX, (int) startY, diameter, diameter, startXS, startYS, startXS
                                + edge, startYS + edge, io);
            } finally {
                // Runs in finally so the clip is restored even if drawing throws.
                if (circular) g.setClip(origClip);
            }
           }
        }

        //-------------------------------------------------------------------
        //
        // Remember the painted image; hit tests use it.
        //
        //-------------------------------------------------------------------
        lastImage = primary;

        // Also reports done when the icon says it is complete, even if the last drawImage call
        // returned false.
        return isDone || primary.isComplete();
    }

    /** Given a width and the alignment, computes the x coordinate. */
    private final float alignX(float width) {
        // Example: element width 200 and image width 100 give 50 when centered, 100 when
        // right-aligned and 0 otherwise. The result is negative when the image is wider than the
        // element.
        if (alignment.isHorizontallyCentered()) {
            return (getWidth() - width) / 2;
        } else if (alignment.isRightAligned()) {
            return getWidth() - width;
        } else {
            return 0;
        }
    }

    /** Given a height and the alignment, computes the y coordinate. */
    private final float alignY(float height) {
        // Bottom is checked before vertical centering, while alignX checks centering before right.
        if (alignment.isBottomAligned()) {
            return getHeight() - height;
        } else if (alignment.isVerticallyCentered()) {
            return (getHeight() - height) / 2;
        } else {
            return 0;
        }
    }

    /** Controls the fading in process. Supervises the amount of blend used,
     *  and only fades in if the fading flag is set.
     */
    private final void animateFade(PaintContext context, Icon primary) {
        // Seeing the icon unloaded arms the fade; an icon that is loaded on its first paint never
        // fades.
        if (!primary.isLoaded()) {
            fading = true;
        }

        if (fading && primary.isLoaded()) {
            // The frame time is converted from nanoseconds to milliseconds.
            currentTime = TimeUnit.NANOSECONDS.toMillis(context.getFrameTime());
            // The first loaded frame marks the start of the fade.
            if (fadeStartTime == -1) fadeStartTime = currentTime;

            // Linear ramp over 200 ms: 50 ms after the start gives alpha 0.25, and 250 ms gives
            // 1.25, which is clamped to 1.
            double blend = ((currentTime - fadeStartTime) / 200.);

            blend = Math.min(blend, 1);

            context.setAlpha((float) blend);

            // Finishing resets the start to -1 so a later fade starts fresh; until then, repaint
            // keeps the frames coming.
            if (blend >= 1) {
                fadeStartTime = -1;
                fading = false;
            } else {
                super.canvas.repaint();
            }
        }
    }

    /** Tests a point against the image painted last, if hit testing is enabled.
     *  @see GraphElement#excludesPoint
     *  @see Geometry#excludes
     *  @param point a non-null Point2D.
     */
    @Override
    protected boolean excludesPoint(Point2D point) {
        // Geometry.excludes is given lastImage, which is null until drawImage has run once.
        return hitEnabled && Geometry.excludes(lastImage, point);
    }

    @Override
    public int getWidth() {
        // The cache is used only when it is positive, so a zero or negative image width is read
        // again on every call.
        if (super.getWidth()>=0) return super.getWidth();

        if (!circular && !fixedSize) {
            if (cachedWidth>0) return cachedWidth;
            cachedWidth = image.getWidth(null);
            return cachedWidth;
        }
        else return diameter;
    }

    @Override
    public int getHeight() {
        if (super.getHeight()>=0) return super.getHeight();
        // Mirrors getWidth: circular or fixed-size panels report the diameter.
        if (!circular && !fixedSize) {
            if (cachedHeight>0) return cachedHeight;
            cachedHeight = image.getHeight(null);
            return cachedHeight;
        }
        else return diameter;
    }

    /** Collects all images used by this LayerPanel.
     *  @param tasks a non-null Set.
     *  @see GraphElement#collectNodes
     * */
    @Override
    public void collectNodes(Set tasks) {
        // All three slots are passed, including hover and pressed when they are null.
        collectOne(tasks, image);
        collectOne(tasks, hoverImage);
        collectOne(tasks, pressedImage);
    }

    /***********************************************************************
     **
     ** Image setting
     **
     ***********************************************************************/

    /** Analyzes an object, to determine whether it is a usable image or not.
     *  @param icon a Icon
     *  @return <code>true</code> if there is no icon or it has no image.
     */
    private final boolean isEmptyImage(Icon icon) {
        // An icon counts as empty when it is null or its getImage is null; the constructor
        // replaces it with Icon.EMPTY.
        if (icon == null) {
            return true;
        } else {
            Image i = icon.getImage();
            if (i == null)
                return true;
            else
                return false;
        }
    }

    /** Resets to a new image. If the image is null, nothing changes.
     *  @param image a Icon.
     */
    public void setImage(Icon image) {
        // Unlike setPrimaryImage, this does not refresh cachedWidth/cachedHeight, so once cached,
        // getWidth/getHeight keep reporting the previous image's size.
        if (image==null) return;
        this.image = image;
    }

    /** Sets the primary image to the argument, and recomputes width and height
     *  values that depend on the new image.
     *  @param image a non-null Icon.
     */
    public void setPrimaryImage(Icon image) {
        this.image = image;
        // The sizes are refreshed right away; a null argument throws NullPointerException here.
        cachedWidth = this.image.getWidth(null);
        cachedHeight = this.image.getHeight(null);
    }

    /**
     * Sets the hover image.
     * @param image
     */
    public void setHoverImage(Icon image) {
        this.hoverImage = image;
    }

    /**
     * Sets the image that appears when the element is hot and the
     * context is enabled.
     * @param image
     */
    public void setPressedImage(Icon image) {
        this.pressedImage = image;
    }

    /** Uses the given icon for all three images and stops any fade.
     *  @param icon icon to use.
     */
    public void resetImages(Icon icon) {
        this.image = icon;
        this.hoverImage = icon;
        this.pressedImage = icon;
        // Clearing the fade state stops a running fade. If icon is unloaded and animation is on,
        // animateFade arms a new fade.
        fading = false;
        fadeStartTime = -1L;
    }

    /** Sets whether the Panel should attempt to repeat an image to fill its
     *  entire space. If set, the image will be tiled.
     *  @param tiled specifies whether the image should be tiled or not.
     */
    public void setTiled(boolean tiled) {
        this.tiled = tiled;
    }

    /** Sets the alignment to Alignment.CENTER.
     *  @param align ignored.
     */
    public void resetAlignment(boolean align) {
        this.alignment = Alignment.CENTER;
    }

    /** Sets this panel to either scale the image to fit its space, or to
     *  keep the image at its original size.
     *  @param scale specifies whether the image should be scaled to fit.
     */
    public void setScaleToFit(boolean scale) {
        this.scaleToFit = scale;
    }

    /**
     * Turns on animateFade inside drawImage; only icons that are observed unloaded at least once
     * will fade.
     */
    public void setAnimated(boolean animate) {
        this.animated = animate;
    }

    /**
     * Sets the alignment to a specific state.
     * @param align
     * @see Alignment
     */
    public void setAlignment(Alignment align) {
        // alignX/alignY read the alignment on every paint, so no stored position needs refreshing.
        this.alignment = align;
    }


    /** Computes a hash over the state that affects drawing.
     */
    public int hash() {
       // Boolean fields add 1231 or 1237 as Boolean.hashCode does, and long fields are folded by
       // xoring their high and low halves as Long.hashCode does.
       final int PRIME = 31;
       int result = 1;
       result = PRIME * result + (alignment == null ? 0 : alignment.hashCode());
       result = PRIME * result + cachedHeight;
       result = PRIME * result + cachedWidth;
       result = PRIME * result + (circular ? 1231 : 1237);
       result = PRIME * result + (hitEnabled ? 1231 : 1237);
       result = PRIME * result + (drawsBase ? 1231 : 1237);
       result = PRIME * result + diameter;
       result = PRIME * result + (scaleToFit ? 1231 : 1237);
       result = PRIME * result + (tiled ? 1231 : 1237);
       result = PRIME * result + (fixedSize ? 1231 : 1237);
       // Example: fadeStartTime -1 xored with -1 >>> 32 gives 0xFFFFFFFF00000000, and the int cast
       // keeps the low 32 bits, 0.
       result = PRIME * result + (int) (fadeStartTime ^ (fadeStartTime >>> 32));
       result = PRIME * result + (int) (currentTime ^ (currentTime >>> 32));
       // The image adds only its loaded state, not its identity.
       result = PRIME * result + (image == null ? 0 : image.isLoaded() ? 1231 : 1237);
       result = PRIME * result + (uniqueKey == null ? 0 : uniqueKey.hashCode());
       result = PRIME * result + (animated ? 1231 : 1237);
       result = PRIME * result + (fading ? 1231 : 1237);
       return result;
    }

    /** Compares the state that affects how the LayerPanel draws itself,
     *  including its unique key.
     *  @param obj the reference object with which to compare.
     *  @return <code>true</code> if this object is the same as the obj
     *          argument; <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        // Fast exits
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class is compared, so a subclass instance never equals a plain LayerPanel.
        if (getClass() != obj.getClass()) {
            return false;
        }
        LayerPanel other = ((LayerPanel) obj);

        // Alignment
        if (alignment != other.alignment) {
            return false;
        }

        // Height
        if (this.cachedHeight != other.cachedHeight) {
            return false;
        }
        // Width
        if (this.cachedWidth != other.cachedWidth) {
            return false;
        }
        // Circle
        if (circular != other.circular) {
            return false;
        }
        // Hit enabled
        if (hitEnabled != other.hitEnabled) {
            return false;
        }
        // Base
        if (drawsBase != other.drawsBase) {
            return false;
        }
        // Diameter
        if (diameter != other.diameter) {
            return false;
        }
        // Animated
        if (animated != other.animated) {
            return false;
        }
        // Scale to fit
        if (scaleToFit != other.scaleToFit) {
            return false;
        }
        // Tiled
        if (tiled != other.tiled) {
            return false;
        }
        // Fixed
        if (fixedSize != other.fixedSize) {
            return false;
        }
        // Fade start time
        if (fadeStartTime != other.fadeStartTime) {
            return false;
        }
        // Unique key
        if (uniqueKey == null) {
            if (other.uniqueKey != null) {
                return false;
            }
        } else if (!uniqueKey.equals(other.uniqueKey)) {
            return false;
        }
        // Fading
        if (fading != other.fading) {
            return false;
        }

        return true;
    }

}
