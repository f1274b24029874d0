package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReselectRecipesListener implements ActionListener {
  private final CookbookPanel cookbookPanel;
  
  ReselectRecipesListener(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  /**
   * Calls the cookbook panel's reselectRecipes on every action event.
   */
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.reselectRecipes();
  }
}
