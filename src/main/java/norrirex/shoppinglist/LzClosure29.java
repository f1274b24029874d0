package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LzClosure29 implements ActionListener {
  private final CookbookPanel cookbookPanel;
  
  LzClosure29(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    CookbookPanel.getScrollPane(this.cookbookPanel).refreshIngredientsView();
  }
}
