/*
 * A menu action with the nutrition.png icon, a localized label and tooltip and the value 70; when
 * fired, the cookbook panel shows its nutrition facts.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class CookbookShowNutritionAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public CookbookShowNutritionAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("nutritionRecipeItem"), UiUtil.loadIcon("nutrition.png"), ShoppingList.getLocalizedString("nutritionRecipeTip"), 70);
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.showNutritionFacts();
  }
}
