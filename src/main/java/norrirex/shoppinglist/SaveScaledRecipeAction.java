package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

/**
 * Menu entry built from a label alone; it hands off to the cookbook panel's saveScaledRecipe.
 */
class SaveScaledRecipeAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public SaveScaledRecipeAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("saveAsScaledRecipeItem"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.saveScaledRecipe();
  }
}
