package norrirex.shoppinglist;

import java.io.IOException;

/**
 * This exception is thrown when a protected cookbook is modified.
 */
public class LockedCookbookException extends IOException
{
  /**
   * As an IOException, it is caught by existing I/O error handling.
   */
  public LockedCookbookException()
  {
    super("Tried to modify locked cookbook");
  }
}
