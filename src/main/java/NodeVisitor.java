public interface NodeVisitor
{

  public void visit(GraphElement n);

}
