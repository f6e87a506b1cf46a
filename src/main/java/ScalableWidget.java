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

  private final Session loader;

  private final String basePath;

  private String[] primaryPaths;

  private String[] secondaryPaths;

  private volatile Icon[] primaryFrames;

  private volatile Icon[] secondaryFrames;

  private Icon centerFrame;

  private long delayMs = 0;

  private int primaryAlpha = 255;

  private int secondaryAlpha = 255;

  private int normalLayer;

  private int activeLayer;

  private Area hitArea;

  private Area activeHitArea;

  private int contentWidth = 0;

  private int contentHeight = 0;

  private Color backgroundColor;

  private boolean visibleInClip;

  private long fadeStartTime;

  private long fadeOutMs;

  private long fadeInMs;

  private boolean wasActive;

  private long stateChangeTime;

  private volatile boolean loading;

  private boolean animated = true;

  private volatile boolean forcedActive;

  private boolean autoSize;

  public ScalableWidget(int layer, String id, String basePath, String[] primaryPaths, String[] secondaryPaths, Session loader)
  {
    super(layer, id);
    setLocked(true);
    this.normalLayer = layer;
    this.activeLayer = layer;
    this.basePath = basePath.endsWith(StringTable.lookup(3934)) ? basePath : basePath + StringTable.lookup(3934);
    this.primaryPaths = primaryPaths != null ? primaryPaths : new String[0];
    this.secondaryPaths = secondaryPaths != null ? secondaryPaths : new String[0];
    this.loader = loader;
  }


  public void setShown(boolean state)
  {
    if (!(!loading && primaryFrames == null && primaryPaths.length > 0 || secondaryFrames == null && secondaryPaths.length > 0))
        return;

    loading = true;
    try {
      if (state) {
        // schedule load
        loader.schedule(new DelayedTask(0, null) {
          public void replay()
          {
            if (getCanvas() == null)
              return;
            if (!visibleInClip)
              return;
            setShown(false);
          }
        });
        return;
      }

      if (primaryFrames == null) {
        primaryFrames = new Icon[primaryPaths.length];
        for (int i = 0; i < primaryPaths.length; ++i) {
          if (primaryPaths[i].startsWith(StringTable.lookup(2036)))
            primaryFrames[i] = Icon.EMPTY;
          else
            primaryFrames[i] = loader.load(basePath + primaryPaths[i]);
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
  public void beforeRender(PaintContext n)
  {
    Icon[] primary = primaryFrames;
    if (primary != null) {
      int w = 0;
      for (int i = 0; i < primary.length; ++i) {
        Icon i1 = primary[i];
        if (i1 != null) {
          ImageObserver obs = n.getObserver(i1);
          w += i1.getScaledWidth(obs, getCanvas().getWidth());
          contentWidth = w > contentWidth ? w : contentWidth;
          int h = i1.getHeight(obs);
          contentHeight = h > contentHeight ? h : contentHeight; 
        }
      }
    }
    setDimension(contentWidth, contentHeight);
    if (autoSize && (super.getWidth() != contentWidth || super.getHeight() != contentHeight)) {
      setSize(contentWidth, contentHeight);
    }
  }


  @Override
  protected void draw(PaintContext n)
  {
    long t = System.currentTimeMillis();
    boolean active = animated && (forcedActive || isAtPointer(n));
    boolean fading;

    Shape hitAreas_stage = active ? activeHitArea : hitArea;
    Shape longClip = n.getClip();
    Shape clip = FontFactory.intersectShape(hitAreas_stage, longClip);
    visibleInClip = clip == null || !clip.getBounds().isEmpty();
    if (!visibleInClip)
      return;
    n.setClip(clip);
 
    if (getCanvas().isDebugOverlay()) {
      Graphics2D g = n.getGraphics();
      g.setColor(Color.CYAN);
      g.setStroke(new BasicStroke(2.0f));
      g.drawRect(0, 0, getWidth(), getHeight());
      g.drawLine(0, 0, getWidth(), getHeight());
      g.drawLine(0, getHeight(), getWidth(), 0);
    }

    Graphics2D graphics = n.getGraphics();
    if (backgroundColor != null) {
      graphics.setColor(backgroundColor);
      graphics.fillRect(0, 0, getWidth(), getHeight());
    }

    if (active != wasActive)
      stateChangeTime = t;
    wasActive = active;

    setShown(true);
    
    Icon[] primary = primaryFrames;
    Icon[] secondary = secondaryFrames;

    super.setZIndex(active ? activeLayer : normalLayer);

    boolean overlay = false;
    long fadeTransitionMs = active ? fadeInMs : fadeOutMs;
    fading = fadeTransitionMs > 0 && stateChangeTime > 0 && stateChangeTime + fadeTransitionMs > System.currentTimeMillis();

    float opacity = n.getAlpha();
    float primAlpha = (float) primaryAlpha / 255.0f, seconAlpha = ((float) secondaryAlpha / 255.0f);

    if (fading) {
      float p = (float) (stateChangeTime + fadeTransitionMs - System.currentTimeMillis()) / fadeTransitionMs;
      if (!active) p = 1.0f - p;
      primAlpha *= p;
      seconAlpha *= (1.0f - p);
    }

    if (!active || fading) {
      n.setAlpha(opacity);
        n.applyComposite();
      n.setAlphaFactor(primAlpha);
        n.applyComposite();
      overlay = drawFrames(n, graphics, primary, true);
    }
    if (active || fading) {
      n.setAlpha(opacity);
        n.applyComposite();
      n.setAlphaFactor(seconAlpha);
        n.applyComposite();
      overlay = drawFrames(n, graphics, secondary, true);
    }

    if (overlay) {
      drawOverlay(n, graphics);
    } else {
      fadeStartTime = 0;
    }

    n.setClip(longClip);
  }


  private final void drawOverlay(PaintContext n, Graphics2D graphics)
  {
    long t = System.currentTimeMillis();
    if (delayMs > 0 && fadeStartTime == 0)
      fadeStartTime = t;
    if (delayMs > 0 && fadeStartTime + delayMs > t)
    {}
    else if (centerFrame != null) {
      Icon i = centerFrame;
      i.draw(graphics, i.getInt(StringTable.lookup(3743), 0), i.getInt(StringTable.lookup(3746), 0), n.getObserver(i));
    }
  }


  private final boolean drawFrames(PaintContext n, Graphics2D graphics, Icon[] img, boolean draw)
  {
    if (img == null || img.length == 0)
      return true;
    int xOffs = 0;
    boolean failed = false;
    for (int i = 0; i < img.length; ++i) {
      Icon i1 = img[i];
      if (i1 == null) {
        failed = true;
        continue;
      }

      ImageObserver obs = n.getObserver(i1);
      int w1 = i1.getWidth(obs);
      int yOffs = 0;
      if (i1.hasFlag(StringTable.lookup(-20559))) {
        yOffs = (super.preferredHeight / 2) - w1 + 8;
        if (w1 > super.preferredHeight)
          yOffs += (super.preferredHeight / 2) - 10;
      } else if (i1.hasFlag(StringTable.lookup(-14267))) {
        yOffs = 0;
      } else {
        yOffs = (super.preferredHeight - contentHeight) / 2;
      }

      if (draw)
        i1.draw(graphics, xOffs + i1.getInt(StringTable.lookup(3743), 0) + (super.preferredWidth - contentWidth) / 2,
        		yOffs + i1.getInt(StringTable.lookup(3746), 0), obs);
      xOffs += i1.getScaledWidth(obs, getCanvas().getWidth());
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
  public void setHitArea(Shape d)
  {
    this.hitArea = d != null ? new Area(d) : null;
  }

  /**
   * Sets the clip area used while active.
   */
  public void setActiveHitArea(Shape d)
  {
    this.activeHitArea = d != null ? new Area(d) : null;
  }


  public void fireComponentEvent(int layer)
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


  public String failUnsupported()
  {
    return basePath;
  }


  /**
   * Sets paths of icons used for rendering this widget.
   */
  public void setPrimaryPaths(String[] paths)
  {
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
