package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

/**
 * Menu entry built from a label alone; it hands off to the cookbook panel's renameCategory.
 */
class RenameCategoryAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public RenameCategoryAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("renameCategoryItem"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.renameCategory();
  }
}
