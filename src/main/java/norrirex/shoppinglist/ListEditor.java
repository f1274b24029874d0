package norrirex.shoppinglist;

import java.io.IOException;

/**
 * User interface for objects that provide some basic operations on objects rendered in a list.
 */
public interface ListEditor
{
  /**
   * Ends any ongoing editing, committing the values entered by the user if possible.
   */
  void stopEditing();

  /**
   * Saves all the changed items.
   */
  void save() throws IOException;

  /**
   * Adds a new item.
   */
  void addItem();

  /**
   * Deletes the selected item.
   */
  void removeItem();
}
