package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class LzClosure27 extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public LzClosure27(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("importRecipeFromClipboardItem"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    CookbookPanel.getScrollPane(this.cookbookPanel).getClipboardSupport().importFromClipboard();
  }
}
