/*
 * When fired, hands the panel's selected recipes and the cookbook's notes to
 * RecipeExporter.copyRecipes; the label comes from "exportRecipeToClipboardItem".
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class CookbookCopyToClipboardAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public CookbookCopyToClipboardAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("exportRecipeToClipboardItem"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    RecipeExporter.copyRecipes(this.cookbookPanel.getSelectedRecipes(), this.cookbookPanel.getCookbook().getNotes());
  }
}
