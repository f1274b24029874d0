/*
 * On every action event it receives, asks the cookbook panel to refresh its recipe list, keeping
 * no state of its own.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CategoryComboListener implements ActionListener {
  private final CookbookPanel cookbookPanel;
  
  CategoryComboListener(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.refreshRecipeList();
  }
}
