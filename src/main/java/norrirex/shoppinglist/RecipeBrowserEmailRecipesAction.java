/*
 * Menu action with a localized label, tooltip and the send.png icon that starts the panel's
 * emailRecipes when fired.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class RecipeBrowserEmailRecipesAction extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public RecipeBrowserEmailRecipesAction(RecipeBrowserPanel panel) {
        // Key code 68 is used twice: as the shortcut together with the toolkit's menu shortcut
        // modifier, and as the trailing MenuAction argument.
        super(ShoppingList.getLocalizedString("sendItem"), UiUtil.loadIcon("send.png"), ShoppingList.getLocalizedString("sendRecipeTip"), KeyStroke.getKeyStroke(68, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 68);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.emailRecipes();
    }
}
