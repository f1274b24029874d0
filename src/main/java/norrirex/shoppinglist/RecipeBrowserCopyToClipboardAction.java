/*
 * Text-only menu action, built from a localized label with no icon, tooltip or shortcut, that
 * calls the panel's copyRecipeToClipboard when fired.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class RecipeBrowserCopyToClipboardAction extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public RecipeBrowserCopyToClipboardAction(RecipeBrowserPanel panel) {
        super(ShoppingList.getLocalizedString("exportRecipeToClipboardItem"));
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.copyRecipeToClipboard();
    }
}
