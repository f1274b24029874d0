/*
 * A menu action labelled from the localized "addCategoryItem" string that, when fired, asks the
 * cookbook panel to add a category.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class AddCategoryAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public AddCategoryAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("addCategoryItem"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.addCategory();
  }
}
