import java.awt.Color;
import java.util.Set;

public class GradientPanel extends GraphElement
{

  private Color[] gradientColors;

  public GradientPanel(int layer, String anchorName, Color[] gradientColors2, int width, int height)
  {
    super(layer, anchorName);
    if (gradientColors2.length != 2)
      throw new RuntimeException(StringTable.lookup(131427)); //$NON-NLS-1$
    this.gradientColors = gradientColors2;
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
