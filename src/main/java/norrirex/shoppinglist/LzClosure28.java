package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class LzClosure28 extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public LzClosure28(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("editChaptersItem"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.showSummary();
  }
}
