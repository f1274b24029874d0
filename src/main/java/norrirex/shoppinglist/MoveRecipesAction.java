/*
 * Menu action labelled with the localized "moveToCookbookSubmenu" text; when it fires, it asks its
 * cookbook panel to move recipes to the default cookbook.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

/**
 * Moves the selected recipes to the default cookbook.
 */
class MoveRecipesAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public MoveRecipesAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("moveToCookbookSubmenu"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.moveRecipesToDefaultCookbook();
  }
}
