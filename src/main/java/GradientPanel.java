/*
 * Leaf graph element that paints a two-color gradient over its preferred width and height.
 */
import java.awt.Color;
import java.util.Set;

public class GradientPanel extends GraphElement
{

  private Color[] gradientColors;

  public GradientPanel(int layer, String name, Color[] gradientColors, int width, int height)
  {
    super(layer, name);
    // Exactly two colors are required because draw reads indices 0 and 1; any other count fails at
    // construction.
    if (gradientColors.length != 2)
      throw new RuntimeException(StringTable.lookup(131427)); //$NON-NLS-1$
    this.gradientColors = gradientColors;
    super.preferredWidth = width;
    super.preferredHeight = height;
  }


  @Override
  protected void draw(PaintContext n)
  {
    ControlComponent.drawGradient(n.getGraphics(), super.preferredWidth, super.preferredHeight, gradientColors[0], gradientColors[1]);
  }


  @Override
  public void collectNodes(Set dest)
  {
    // no children
  }

}
