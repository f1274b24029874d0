package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class GdClosure24 extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public GdClosure24(RecipeBrowserPanel panel) {
        super(ShoppingList.getLocalizedString("viewMyRecipesItem"));
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.showMyRecipes();
    }
}
