/*
 * A menu action with the delete.png icon, a localized label and tooltip and the value 68; when
 * fired, it asks the cookbook panel to delete its recipes.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class DeleteRecipesAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public DeleteRecipesAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("deleteRecipeItem"), UiUtil.loadIcon("delete.png"), ShoppingList.getLocalizedString("deleteRecipeTip"), 68);
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.deleteRecipes();
  }
}
