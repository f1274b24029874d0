/*
 * On every action event, opens the buy-now page through BuyNowAction's static method, whatever the
 * event's source.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CookbookBuyNowListener implements ActionListener {
  private final CookbookPanel cookbookPanel;
  
  CookbookBuyNowListener(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    BuyNowAction.openBuyNowPage();
  }
}
