package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

/**
 * Lets the user choose another cookbook file and opens it.
 */
class SwitchCookbookAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public SwitchCookbookAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("openOtherCookbookItem"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.chooseCookbookFile();
  }
}
