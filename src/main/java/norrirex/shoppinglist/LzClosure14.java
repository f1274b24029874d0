package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LzClosure14 implements ActionListener {
  private final CookbookPanel cookbookPanel;
  
  LzClosure14(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.refreshRecipeList();
  }
}
