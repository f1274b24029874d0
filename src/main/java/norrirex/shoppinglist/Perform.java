/*
 * Declares a single callback with no arguments and no result.
 */
package norrirex.shoppinglist;

public interface Perform
{
  public void perform();
}
