/*
 * Menu action with a localized label, tooltip and the cooked.png icon that opens the panel's
 * viewRecipeWindow when fired.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class RecipeBrowserOpenCookingViewAction extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public RecipeBrowserOpenCookingViewAction(RecipeBrowserPanel panel) {
        // Key code 70 is used twice: as the shortcut with the toolkit's menu shortcut modifier,
        // and as the trailing MenuAction argument.
        super(ShoppingList.getLocalizedString("fullScreenRecipeItem"), UiUtil.loadIcon("cooked.png"), ShoppingList.getLocalizedString("cookingViewTip"), KeyStroke.getKeyStroke(70, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 70);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.viewRecipeWindow();
    }
}
