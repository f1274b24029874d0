package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class GdClosure5 extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public GdClosure5(RecipeBrowserPanel panel) {
        super(ShoppingList.getLocalizedString("nutritionRecipeItem"), UiUtil.loadIcon("nutrition.png"), ShoppingList.getLocalizedString("nutritionRecipeTip"), 70);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.sendRecipe();
    }
}
