package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class GdClosure9 extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public GdClosure9(RecipeBrowserPanel panel) {
        super(ShoppingList.getLocalizedString("viewFavoritesItem"));
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.showFavoriteRecipes();
    }
}
