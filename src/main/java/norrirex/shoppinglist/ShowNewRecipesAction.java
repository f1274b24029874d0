package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

/**
 * Menu entry built from a label alone; it hands off to the browser panel's showNewRecipes.
 */
class ShowNewRecipesAction extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public ShowNewRecipesAction(RecipeBrowserPanel panel) {
        super(ShoppingList.getLocalizedString("viewNewItem"));
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.showNewRecipes();
    }
}
