package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class LzClosure18 extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public LzClosure18(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("renameCategoryItem"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.renameCategory();
  }
}
