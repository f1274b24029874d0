/*
 * Menu action, titled by the localized "copyToCookbookSubmenu" string, that asks its CookbookPanel
 * to copy the selected recipes into the default cookbook.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

/**
 * Copies the selected recipes to the default cookbook.
 */
class CopyRecipesAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public CopyRecipesAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("copyToCookbookSubmenu"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.copyRecipesToDefaultCookbook();
  }
}
