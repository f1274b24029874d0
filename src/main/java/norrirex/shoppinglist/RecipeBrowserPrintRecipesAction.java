/*
 * Menu action with a localized label, tooltip and the print.png icon that runs the panel's
 * printRecipes when fired.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class RecipeBrowserPrintRecipesAction extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public RecipeBrowserPrintRecipesAction(RecipeBrowserPanel panel) {
        // Key code 80 serves as both the shortcut, with the bare menu shortcut modifier, and the
        // trailing MenuAction argument.
        super(ShoppingList.getLocalizedString("printItem"), UiUtil.loadIcon("print.png"), ShoppingList.getLocalizedString("printRecipeTip"), KeyStroke.getKeyStroke(80, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 80);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.printRecipes();
    }
}
