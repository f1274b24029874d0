package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class LzClosure31 extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public LzClosure31(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("shareRecipeItem"), UiUtil.loadIcon("share.png"), ShoppingList.getLocalizedString("shareRecipeTip"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.uploadRecipeToServer();
  }
}
