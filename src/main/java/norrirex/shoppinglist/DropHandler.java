/*
 * Callback that receives the drop target marker, transferred data and drop action.
 */
package norrirex.shoppinglist;

import java.awt.datatransfer.Transferable;

public interface DropHandler {
  
   void drop(DragTransferHandler dragTransferHandler, Marker marker, Transferable transferable, int dropAction);
}
