package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

/**
 * Exports the selected recipes, or the current one, through the recipe exporter.
 */
class ExportRecipesAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public ExportRecipesAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("exportRecipeSubmenu"), UiUtil.loadIcon("share.png"), ShoppingList.getLocalizedString("shareRecipeTip"));
    this.cookbookPanel = cookbookPanel;
  }
  
  /**
   * Calls the panel's emailRecipes, the same call as CookbookEmailRecipesAction; the per-format
   * exports are in FileMenu's export menu.
   */
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.emailRecipes();
  }
}
