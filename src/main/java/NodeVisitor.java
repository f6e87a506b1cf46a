/**
 * Callback that is handed a graph element to visit.
 */
public interface NodeVisitor
{

  public void visit(GraphElement element);

}
