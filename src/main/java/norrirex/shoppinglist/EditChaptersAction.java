/*
 * A text-only menu action labelled from "editChaptersItem" that, when fired, asks the cookbook
 * panel to edit its chapters.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class EditChaptersAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public EditChaptersAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("editChaptersItem"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.editChapters();
  }
}
