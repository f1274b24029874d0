package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class GdClosure27 extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public GdClosure27(RecipeBrowserPanel panel) {
        super(ShoppingList.getLocalizedString("exportRecipeToClipboardItem"));
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.copyRecipeToClipboard();
    }
}
