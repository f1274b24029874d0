/*
 * A menu action with the localized "addIngredientsItem" label, the add.png icon, a tooltip and the
 * value 65; firing it calls the panel's addCheckedIngredients.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class CookbookAddIngredientsAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public CookbookAddIngredientsAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("addIngredientsItem"), UiUtil.loadIcon("add.png"), ShoppingList.getLocalizedString("addIngredientsTip"), 65);
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.addCheckedIngredients();
  }
}
