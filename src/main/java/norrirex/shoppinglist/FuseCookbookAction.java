package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

/**
 * Rebuilds the index of the current cookbook from the recipes in its folder.
 */
class FuseCookbookAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public FuseCookbookAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("updateCookbookListItem"));
    this.cookbookPanel = cookbookPanel;
  }
  
  /**
   * Delegates to resetCookbookIndex on the panel; the label comes from updateCookbookListItem.
   */
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.resetCookbookIndex();
  }
}
