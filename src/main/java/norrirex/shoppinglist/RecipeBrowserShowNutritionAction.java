/*
 * Menu action with a localized label, tooltip and the nutrition.png icon that opens the panel's
 * showNutritionFacts when fired.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class RecipeBrowserShowNutritionAction extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public RecipeBrowserShowNutritionAction(RecipeBrowserPanel panel) {
        // 70 is passed on unchanged to MenuAction.
        super(ShoppingList.getLocalizedString("nutritionRecipeItem"), UiUtil.loadIcon("nutrition.png"), ShoppingList.getLocalizedString("nutritionRecipeTip"), 70);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.showNutritionFacts();
    }
}
