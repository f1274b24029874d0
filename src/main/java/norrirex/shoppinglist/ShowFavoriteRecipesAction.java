package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

/**
 * Menu entry built from a label alone; it hands off to the browser panel's showFavoriteRecipes.
 */
class ShowFavoriteRecipesAction extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public ShowFavoriteRecipesAction(RecipeBrowserPanel panel) {
        super(ShoppingList.getLocalizedString("viewFavoritesItem"));
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.showFavoriteRecipes();
    }
}
