package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class LzClosure26 extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public LzClosure26(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("saveAsScaledRecipeItem"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.addRecipe();
  }
}
