/*
 * On every action event it receives, asks the cookbook panel to search its recipes, holding only
 * the panel reference.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CookbookSearchListener implements ActionListener {
  private final CookbookPanel cookbookPanel;
  
  CookbookSearchListener(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.searchRecipes();
  }
}
