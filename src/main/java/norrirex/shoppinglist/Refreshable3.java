package norrirex.shoppinglist;

/**
 * Implemented by objects that can refresh themselves on demand.
 */
public interface Refreshable3
{
  /**
   * Refreshes this object.
   */
  public void refresh();
}
