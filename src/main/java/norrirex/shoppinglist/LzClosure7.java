package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LzClosure7 implements ActionListener {
  private final CookbookPanel cookbookPanel;
  
  LzClosure7(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.searchRecipes();
  }
}
