package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LzClosure implements ActionListener {
  private final CookbookPanel cookbookPanel;
  
  LzClosure(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    BuyNowAction.openBuyNowPage();
  }
}
