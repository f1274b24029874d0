/*
 * Menu action with a localized label, tooltip and the addMenu.png icon that, when fired, calls the
 * panel's copyRecipeToClipboard.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class RecipeBrowserCopyForMenuAction extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public RecipeBrowserCopyForMenuAction(RecipeBrowserPanel panel) {
        // The shortcut combines key code 77 with the toolkit's menu shortcut modifier.
        super(ShoppingList.getLocalizedString("addToMenuItem"), UiUtil.loadIcon("addMenu.png"), ShoppingList.getLocalizedString("addToMenuTip"), KeyStroke.getKeyStroke(77, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Same call as RecipeBrowserCopyToClipboardAction, so both entries share one clipboard
        // routine.
        this.panel.copyRecipeToClipboard();
    }
}
