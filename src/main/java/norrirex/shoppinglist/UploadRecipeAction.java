/*
 * Menu action with a share icon and a tooltip that passes the upload of the current recipe to the
 * cookbook panel's uploadRecipeToServer.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class UploadRecipeAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public UploadRecipeAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("shareRecipeItem"), UiUtil.loadIcon("share.png"), ShoppingList.getLocalizedString("shareRecipeTip"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.uploadRecipeToServer();
  }
}
