package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

/**
 * Menu entry built from a label alone; it hands off to the browser panel's showMyRecipes.
 */
class ShowMyRecipesAction extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public ShowMyRecipesAction(RecipeBrowserPanel panel) {
        super(ShoppingList.getLocalizedString("viewMyRecipesItem"));
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.showMyRecipes();
    }
}
