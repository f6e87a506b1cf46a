/**
 * Callback that receives graph elements handed to it one at a time.
 */
public interface NodeConsumer
{

  public void consume(GraphElement n);

}
