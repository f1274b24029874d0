package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class GdClosure7 extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public GdClosure7(RecipeBrowserPanel panel) {
        super(ShoppingList.getLocalizedString("viewNewItem"));
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.showNewRecipes();
    }
}
