/**
 * Contract for hooking a graph element up according to a bind specification string.
 */
public interface Binder
{

  public void bind(GraphElement n, String bindSpec);

}
