/*
 * Menu action with icon and tooltip that asks the cookbook panel to open its recipe links.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class OpenRecipeLinksAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public OpenRecipeLinksAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("getRecipesButtonText"), UiUtil.loadIcon("searchWorld.png"), ShoppingList.getLocalizedString("getRecipesTip"), 82);
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.openRecipeLinks();
  }
}
