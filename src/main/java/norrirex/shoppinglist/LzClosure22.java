package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class LzClosure22 extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public LzClosure22(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("addCategoryItem"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.addCategory();
  }
}
