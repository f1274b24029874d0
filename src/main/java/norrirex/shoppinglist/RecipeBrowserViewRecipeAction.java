/*
 * Menu action with a localized label, tooltip and the preview.png icon that calls the panel's
 * viewRecipe when fired.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class RecipeBrowserViewRecipeAction extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public RecipeBrowserViewRecipeAction(RecipeBrowserPanel panel) {
        // Key code 76 serves as both the shortcut, with the menu shortcut modifier, and the
        // trailing MenuAction argument.
        super(ShoppingList.getLocalizedString("viewRecipeItem"), UiUtil.loadIcon("preview.png"), ShoppingList.getLocalizedString("viewRecipeTip"), KeyStroke.getKeyStroke(76, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 76);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.viewRecipe();
    }
}
