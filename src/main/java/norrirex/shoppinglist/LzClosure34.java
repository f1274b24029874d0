package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class LzClosure34 extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public LzClosure34(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("deleteRecipeItem"), UiUtil.loadIcon("delete.png"), ShoppingList.getLocalizedString("deleteRecipeTip"), 68);
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.deleteRecipes();
  }
}
