/*
 * Window listener that passes the window's close request to exitApplication on the main frame.
 */
package norrirex.shoppinglist;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ShoppingList$5 extends WindowAdapter {
  
  MainTabbedPane mainFrame;

  private final ShoppingList shoppingList;

  ShoppingList$5(ShoppingList shoppingList, MainTabbedPane mainFrame) {
    this.shoppingList = shoppingList;
    this.mainFrame = mainFrame;
  }

  public void windowClosing(WindowEvent event) {
    this.mainFrame.exitApplication();
  }
}
