/*
 * Draws a horizontal row of icons, using the primary set while inactive and the secondary set
 * while active (under the pointer or forced). It crossfades between the sets using the fade-in and
 * fade-out times. Frames load lazily from the session relative to basePath; draw requests a
 * deferred load, and beforeRender measures the loaded primary icons to size the content. When a
 * drawn set is missing or has failed icons, an optional center frame is drawn after a delay. The
 * clip and z index follow the active state.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Set;

public class ScalableWidget extends GraphElement
  implements ComponentProvider
{

  /**
   * Loads icons and runs the deferred loads that loadFrames schedules.
   */
  private final Session loader;

  private final String basePath;

  private String[] primaryPaths;

  private String[] secondaryPaths;

  /**
   * Null until loaded, and reset to null when paths change, which makes the next draw reload them.
   */
  private volatile Icon[] primaryFrames;

  private volatile Icon[] secondaryFrames;

  private Icon centerFrame;

  /**
   * How long the center frame waits after frames are found missing; 0 shows it at once.
   */
  private long delayMs = 0;

  private int primaryAlpha = 255;

  private int secondaryAlpha = 255;

  /**
   * Z index used while inactive and while active; both start at the constructor layer.
   */
  private int normalLayer;

  private int activeLayer;

  private Area hitArea;

  private Area activeHitArea;

  /**
   * Kept as maxima across renders: widest summed row width and tallest icon height seen so far.
   */
  private int contentWidth = 0;

  private int contentHeight = 0;

  private Color backgroundColor;

  /**
   * False when the last draw's clip left nothing to paint; scheduled loads are skipped while
   * false.
   */
  private boolean visibleInClip;

  /**
   * Start time of the center frame's delay, or 0 when no delay is running.
   */
  private long fadeStartTime;

  private long fadeOutMs;

  private long fadeInMs;

  private boolean wasActive;

  /**
   * Time of the last active/inactive switch, which the crossfade is measured from.
   */
  private long stateChangeTime;

  private volatile boolean loading;

  /**
   * When false, the widget never becomes active, even if forced.
   */
  private boolean animated = true;

  private volatile boolean forcedActive;

  private boolean autoSize;

  public ScalableWidget(int layer, String id, String basePath, String[] primaryPaths, String[] secondaryPaths, Session loader)
  {
    super(layer, id);
    setLocked(true);
    this.normalLayer = layer;
    this.activeLayer = layer;
    // Normalized to end with the looked-up suffix, so each relative path is simply appended.
    this.basePath = basePath.endsWith(StringTable.lookup(3934)) ? basePath : basePath + StringTable.lookup(3934);
    // Null path arrays become empty, so later loops and length checks need no null test.
    this.primaryPaths = primaryPaths != null ? primaryPaths : new String[0];
    this.secondaryPaths = secondaryPaths != null ? secondaryPaths : new String[0];
    this.loader = loader;
  }


  public void loadFrames(boolean async)
  {
    if (!(!loading && primaryFrames == null && primaryPaths.length > 0 || secondaryFrames == null && secondaryPaths.length > 0))
        return;

    loading = true;
    try {
      // Async mode only schedules a task that repeats the call synchronously. The task does
      // nothing if the widget has left its canvas or was clipped out by then.
      if (async) {
        // schedule load
        loader.schedule(new DelayedTask(0, null) {
          public void replay()
          {
            if (getCanvas() == null)
              return;
            if (!visibleInClip)
              return;
            loadFrames(false);
          }
        });
        return;
      }

      if (primaryFrames == null) {
        primaryFrames = new Icon[primaryPaths.length];
        for (int i = 0; i < primaryPaths.length; ++i) {
          // Paths starting with the looked-up prefix map to an empty icon and are not loaded.
          if (primaryPaths[i].startsWith(StringTable.lookup(2036)))
            primaryFrames[i] = Icon.EMPTY;
          else
            primaryFrames[i] = loader.load(basePath + primaryPaths[i]);
          // A load returning null throws, leaving later slots null; drawFrames treats null slots
          // as failed, which triggers the overlay.
          if (primaryFrames[i] == null)
            throw new NullPointerException();
        }
      }

      if (secondaryFrames == null) {
        secondaryFrames = new Icon[secondaryPaths.length];
        for (int i = 0; i < secondaryPaths.length; ++i) {
          if (secondaryPaths[i].startsWith(StringTable.lookup(2036)))
            secondaryFrames[i] = Icon.EMPTY;
          else
            secondaryFrames[i] = loader.load(basePath + secondaryPaths[i]);
          if (secondaryFrames[i] == null)
            throw new NullPointerException();
        }
      }

    } finally {
      loading = false;
    }
  }


  @Override
  public void beforeRender(PaintContext ctx)
  {
    // Reads the volatile array once, so a concurrent path change cannot swap it mid-loop.
    Icon[] primary = primaryFrames;
    if (primary != null) {
      int w = 0;
      // Width is the running sum of scaled widths; height is the tallest icon. Icons scaled to 30
      // and 40 wide and 20 and 25 high give 70 by 25.
      for (int i = 0; i < primary.length; ++i) {
        Icon icon = primary[i];
        if (icon != null) {
          ImageObserver obs = ctx.getObserver(icon);
          w += icon.getScaledWidth(obs, getCanvas().getWidth());
          contentWidth = w > contentWidth ? w : contentWidth;
          int h = icon.getHeight(obs);
          contentHeight = h > contentHeight ? h : contentHeight; 
        }
      }
    }
    setDimension(contentWidth, contentHeight);
    // With autoSize, the element is also resized whenever the measured content differs from its
    // current size.
    if (autoSize && (super.getWidth() != contentWidth || super.getHeight() != contentHeight)) {
      setSize(contentWidth, contentHeight);
    }
  }


  @Override
  protected void draw(PaintContext ctx)
  {
    long t = System.currentTimeMillis();
    // Active requires animated plus either forced activation or the pointer over the widget.
    boolean active = animated && (forcedActive || isAtPointer(ctx));
    boolean fading;

    Shape hitShape = active ? activeHitArea : hitArea;
    Shape oldClip = ctx.getClip();
    Shape clip = FontFactory.intersectShape(hitShape, oldClip);
    // An empty clipped area means nothing is painted and no load is requested this frame.
    visibleInClip = clip == null || !clip.getBounds().isEmpty();
    if (!visibleInClip)
      return;
    ctx.setClip(clip);
 
    if (getCanvas().isDebugOverlay()) {
      Graphics2D g = ctx.getGraphics();
      g.setColor(Color.CYAN);
      g.setStroke(new BasicStroke(2.0f));
      g.drawRect(0, 0, getWidth(), getHeight());
      g.drawLine(0, 0, getWidth(), getHeight());
      g.drawLine(0, getHeight(), getWidth(), 0);
    }

    Graphics2D graphics = ctx.getGraphics();
    if (backgroundColor != null) {
      graphics.setColor(backgroundColor);
      graphics.fillRect(0, 0, getWidth(), getHeight());
    }

    // Records the moment of a state flip, which starts the crossfade timing.
    if (active != wasActive)
      stateChangeTime = t;
    wasActive = active;

    // Returns immediately once both sets are loaded or have no paths.
    loadFrames(true);
    
    Icon[] primary = primaryFrames;
    Icon[] secondary = secondaryFrames;

    super.setZIndex(active ? activeLayer : normalLayer);

    boolean overlay = false;
    // Fade-in time applies when turning active, and fade-out time when turning inactive. A
    // stateChangeTime of 0 means no switch has happened yet, so there is no fade.
    long fadeTransitionMs = active ? fadeInMs : fadeOutMs;
    fading = fadeTransitionMs > 0 && stateChangeTime > 0 && stateChangeTime + fadeTransitionMs > System.currentTimeMillis();

    float opacity = ctx.getAlpha();
    float primAlpha = primaryAlpha / 255.0f, secAlpha = (secondaryAlpha / 255.0f);

    if (fading) {
      // p falls from 1 to 0 over the fade and is flipped when deactivating. With fadeInMs 200 and
      // 50 ms after activating, p = 150/200 = 0.75, so primary is at 0.75 and secondary at 0.25.
      float p = (float) (stateChangeTime + fadeTransitionMs - System.currentTimeMillis()) / fadeTransitionMs;
      if (!active) p = 1.0f - p;
      primAlpha *= p;
      secAlpha *= (1.0f - p);
    }

    // Primary is drawn while inactive and secondary while active; a fade draws both, each with its
    // own alpha factor on the base opacity.
    if (!active || fading) {
      ctx.setAlpha(opacity);
        ctx.applyComposite();
      ctx.setAlphaFactor(primAlpha);
        ctx.applyComposite();
      overlay = drawFrames(ctx, graphics, primary, true);
    }
    if (active || fading) {
      ctx.setAlpha(opacity);
        ctx.applyComposite();
      ctx.setAlphaFactor(secAlpha);
        ctx.applyComposite();
      // overlay holds the result of whichever set was drawn last.
      overlay = drawFrames(ctx, graphics, secondary, true);
    }

    if (overlay) {
      drawOverlay(ctx, graphics);
    } else {
      // Clearing the start lets the delay restart the next time frames go missing.
      fadeStartTime = 0;
    }

    ctx.setClip(oldClip);
  }


  private final void drawOverlay(PaintContext ctx, Graphics2D graphics)
  {
    long t = System.currentTimeMillis();
    if (delayMs > 0 && fadeStartTime == 0)
      fadeStartTime = t;
    // Nothing is drawn until the delay has passed; after that, the center frame is drawn at its
    // own looked-up offsets.
    if (delayMs > 0 && fadeStartTime + delayMs > t)
    {}
    else if (centerFrame != null) {
      Icon frame = centerFrame;
      frame.draw(graphics, frame.getInt(StringTable.lookup(3743), 0), frame.getInt(StringTable.lookup(3746), 0), ctx.getObserver(frame));
    }
  }


  private final boolean drawFrames(PaintContext ctx, Graphics2D graphics, Icon[] frames, boolean draw)
  {
    // A missing or empty set counts as failed, so the overlay can show.
    if (frames == null || frames.length == 0)
      return true;
    int xOffs = 0;
    boolean failed = false;
    for (int i = 0; i < frames.length; ++i) {
      Icon icon = frames[i];
      if (icon == null) {
        failed = true;
        continue;
      }

      ImageObserver obs = ctx.getObserver(icon);
      int iconWidth = icon.getWidth(obs);
      int yOffs = 0;
      // One flag places the icon relative to half the preferred height and its width: height 100
      // and width 30 give 50 - 30 + 8 = 28. Another flag pins it to the top. Otherwise the content
      // is centered vertically.
      if (icon.hasFlag(StringTable.lookup(-20559))) {
        yOffs = (super.preferredHeight / 2) - iconWidth + 8;
        if (iconWidth > super.preferredHeight)
          yOffs += (super.preferredHeight / 2) - 10;
      } else if (icon.hasFlag(StringTable.lookup(-14267))) {
        yOffs = 0;
      } else {
        yOffs = (super.preferredHeight - contentHeight) / 2;
      }

      // Icons run left to right, and the row is shifted by half the spare preferred width to
      // center it.
      if (draw)
        icon.draw(graphics, xOffs + icon.getInt(StringTable.lookup(3743), 0) + (super.preferredWidth - contentWidth) / 2,
        		yOffs + icon.getInt(StringTable.lookup(3746), 0), obs);
      xOffs += icon.getScaledWidth(obs, getCanvas().getWidth());
    }

    return failed;
  }


  @Override
  public void collectNodes(Set dest)
  {
    collectAll(dest, primaryFrames);
    collectAll(dest, secondaryFrames);
    collectOne(dest, centerFrame);
  }


  /**
   * Sets the clip area used while inactive.
   */
  public void setHitArea(Shape shape)
  {
    // Stored as an Area built from the shape's outline, so later edits to the caller's shape do
    // not change the clip.
    this.hitArea = shape != null ? new Area(shape) : null;
  }

  /**
   * Sets the clip area used while active.
   */
  public void setActiveHitArea(Shape shape)
  {
    this.activeHitArea = shape != null ? new Area(shape) : null;
  }


  public void setActiveLayer(int layer)
  {
    this.activeLayer = layer;
  }


  /**
   * Sets alpha/transparency value of the primary images
   *
   * @param a new value from 0 (transparent) to 255 (completely visible)
   */
  public void setPrimaryAlpha(int a)
  {
    this.primaryAlpha = a;
  }


  public String getBasePath()
  {
    return basePath;
  }


  /**
   * Sets paths of icons used for rendering this widget.
   */
  public void setPrimaryPaths(String[] paths)
  {
    // Loaded frames are dropped only when the paths actually differ, so setting an equal array
    // keeps them. Null clears both paths and frames.
    if (paths == null) {
      this.primaryPaths = new String[0];
      primaryFrames = null;
    } else if (!Arrays.equals(paths, this.primaryPaths)) {
      this.primaryPaths = paths;
      primaryFrames = null;
    }
  }


  /**
   * Sets paths of icons used for rendering this widget.
   */
  public void setSecondaryPaths(String[] paths)
  {
    if (paths == null) {
      this.secondaryPaths = new String[0];
      secondaryFrames = null;
    } else if (!Arrays.equals(paths, this.secondaryPaths)) {
      this.secondaryPaths = paths;
      secondaryFrames = null;
    }
  }


  public String[] getPrimaryPaths()
  {
    return primaryPaths;
  }


  public String[] getSecondaryPaths()
  {
    return secondaryPaths;
  }


  public void setCenterFrame(Icon centerFrame)
  {
    this.centerFrame = centerFrame;
  }


  public void setDelayMs(long timeMs)
  {
    this.delayMs = timeMs;
  }


  public void setFadeOutMs(long timeMs)
  {
    this.fadeOutMs = timeMs;
  }


  public void setFadeInMs(long timeMs)
  {
    this.fadeInMs = timeMs;
  }


  public boolean isLoading()
  {
    return loading;
  }


  public void setForcedActive(boolean a)
  {
    forcedActive = a;
  }


  public void setAnimated(boolean animated)
  {
    this.animated = animated;
  }


  public void setAutoSize(boolean a)
  {
    this.autoSize = a;
  }

}
