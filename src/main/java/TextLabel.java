/*
 * Draws text either as a single line with an optional outline or shadow, or as centered stacked
 * AnimatedLabel lines when the text contains line breaks. Numeric labels count toward a target
 * value: each draw at least one second after the last step moves the shown value by one and resets
 * the text. isAnimating always reports true.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Set;

/**
 * <p>
 * Child-less text node; a numeric text counts from its start value towards a target value, one step per second.
 * </p>
 */
public class TextLabel extends GraphElement
{

  /**
   * Shared by all instances and advanced by 7 per construction. Generated ids add a
   * thread-dependent value mod 7: counter 14 and masked hash 10 give 14 + 3 = 17.
   */
  private static volatile int instanceCounter = 0;

  private final Color textColor;

  private final Color outlineColor;

  private Color shadowColor;

  /**
   * Width limit for fitFont; -1 or any value of 0 or less disables shrinking.
   */
  private final int maxWidth;

  private final int fontSize;

  private final int fontStyle;

  private String text;

  /**
   * Value currently shown while counting from the start value to the target value.
   */
  private int displayedValue;

  private int startValue;

  private int targetValue;

  private Font font;

  /**
   * Baseline offset, so text drawn at y = ascent has its top at 0.
   */
  private int ascent;

  /**
   * Time of the last count step; draw steps at most once per second.
   */
  private long lastTickTime;

  private AnimatedLabel[] lines;

  private boolean shadowMode;

  /**
   * Outline radius in pixels. With 2, the text is stamped at every offset in a 5 by 5 square
   * except the center, which is 24 copies.
   */
  private int outlineWidth = 2;


  public TextLabel(int layer, int initialValue, int targetValue, int fontSize, int fontStyle, Color textColor) {
    this(layer, initialValue, targetValue, fontSize, fontStyle, textColor, null);
  }


  public TextLabel(int layer, int initialValue, int targetValue, int fontSize, int fontStyle, Color textColor, Color outlineColor) {
    this(layer, initialValue, targetValue, fontSize, fontStyle, textColor, outlineColor, -1);
  }


  public TextLabel(int layer, int initialValue, int targetValue, int fontSize, int fontStyle, Color textColor, Color outlineColor, int maxWidth) {
    this(StringTable.lookup(17367) + (instanceCounter + (Thread.currentThread().hashCode() & 0xFFFFF) % 7), //$NON-NLS-1$
        layer, initialValue, targetValue, fontSize, fontStyle, textColor, outlineColor, maxWidth);
  }


  public TextLabel(String id, int layer, int initialValue, int targetValue, int fontSize, int fontStyle, Color textColor, Color outlineColor,
      int maxWidth)
  {
    super(layer, id);
    // Advanced only after the delegating constructor has built the id from the old count.
    instanceCounter += 7;
    this.fontSize = fontSize;
    this.fontStyle = fontStyle;
    this.textColor = textColor;
    this.outlineColor = outlineColor;
    this.maxWidth = maxWidth;
    // The text is set before the counter fields, so the label starts by showing the initial value.
    setText(initialValue + ""); //$NON-NLS-1$
    lastTickTime = System.currentTimeMillis();
    startValue = initialValue;
    displayedValue = startValue;
    this.targetValue  = targetValue;
  }


  public void setText(String txt)
  {
    // Newlines and '#' both split lines; text without either takes the single-line path.
    txt = txt.replace('\n', '#');
    if (txt.indexOf('#') >= 0) {
      // Each line becomes its own AnimatedLabel. Preferred height is the sum of line heights, and
      // preferred width is the widest line.
      String[] lines = StringUtil.split(txt, '#');
      this.lines = new AnimatedLabel[lines.length];
      super.preferredHeight = 0;
      super.preferredWidth  = 0;
      for (int i = 0; i < lines.length; ++i) {
        AnimatedLabel label = new AnimatedLabel(getZIndex(), lines[i], fontSize, fontStyle, textColor, outlineColor, maxWidth);
        this.lines[i] = label;
        super.preferredHeight += label.getHeight();
        super.preferredWidth = Math.max(super.preferredWidth, label.getWidth());
      }
    } else {
      this.lines = null;
      this.text = txt;
      this.font = fitFont(txt, fontSize, fontStyle, maxWidth);
      FontMetrics fm = FontFactory.scratchGraphics().getFontMetrics(font);
      super.preferredWidth  = fm.stringWidth(txt);
      super.preferredHeight = fm.getHeight();
      this.ascent = fm.getAscent();
    }
    if (getCanvas() != null)
      getCanvas().repaint();
  }


  private final Font fitFont(String txt, int size, int style, int maxWidth)
  {
    int w;
    Font f;
    // Shrinks the size one point at a time until the text fits maxWidth, returning the last font
    // tried. Text 60 wide at size 12 with maxWidth 50 tries 11, 10 and so on until one measures at
    // most 50.
    do {
      f = FontFactory.getFont((style & Font.BOLD) > 0, (style & Font.ITALIC) > 0, size);
      w = FontFactory.scratchGraphics().getFontMetrics(f).stringWidth(txt);
      --size;
    } while (maxWidth > 0 && w > maxWidth);
    return f;
  }


  @Override
  protected void draw(PaintContext ctx)
  {
    Graphics2D g = ctx.getGraphics();
    float oldAlpha = ctx.getAlpha();

    if (lines != null) {
      double y = 0;
      double x = 0;
      for (int i = 0; i < lines.length; ++i) {
        AnimatedLabel label = lines[i];
        if (label != null) {
          // Centers each line using integer division and stacks it below the previous one, undoing
          // the translation afterwards.
          x = (getWidth() - label.getWidth()) / 2;
          g.translate(x,  y);
          label.draw(ctx);
          g.translate(-x, -y);
          y += label.getHeight();
        }
      }
    } else {
      g.setFont(font);
  
      if (shadowMode) {
        if (shadowColor != null) {
          g.setColor(shadowColor);
          g.drawString(text, 0.0f, ascent + 1.0f);
        }
      } else if (outlineColor != null) {
        g.setColor(outlineColor);
        for (int x = -outlineWidth; x <= outlineWidth; ++x)
            for (int y = -outlineWidth; y <= outlineWidth; ++y)
              if ((x | y) != 0) {
                // Outline copies use the cube of the current alpha divided by 1.5 plus |x|·|y|, so
                // corners are fainter. At alpha 1, offset (1,0) gives 1/1.5 ≈ 0.67 and offset
                // (2,2) gives 1/5.5 ≈ 0.18.
                ctx.setAlpha(oldAlpha * oldAlpha * oldAlpha / (1.5f + Math.abs(x) * Math.abs(y)));
                g.drawString(text, x, (float) ascent + y);
              }
        // Restores the alpha before the main text is drawn over the outline.
        ctx.setAlpha(oldAlpha);
      }
      g.setColor(textColor);
      g.drawString(text, 0.0f, ascent);
    }

    // Steps at most once per draw, so infrequent draws count more slowly than one per second.
    if (System.currentTimeMillis() - lastTickTime >= 1000) {
      lastTickTime = System.currentTimeMillis();
      // Start versus target fixes the direction; once the shown value reaches the target, no
      // further steps occur.
      if (startValue>targetValue && displayedValue > targetValue) {
        --displayedValue;
        setText(displayedValue + ""); //$NON-NLS-1$
      } else if (startValue<targetValue && displayedValue < targetValue) {
        ++displayedValue;
        setText(displayedValue + ""); //$NON-NLS-1$
      }
    }
  }


  @Override
  public boolean isAnimating()
  {
    return true;
  }


  @Override
  public void collectNodes(Set dest)
  {
    // terminal
  }
  
}
