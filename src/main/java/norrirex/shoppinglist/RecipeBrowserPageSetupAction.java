/*
 * Menu action with a localized label that opens the page format setup through the static
 * RecipeExporter.setupPageFormat when fired.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class RecipeBrowserPageSetupAction extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public RecipeBrowserPageSetupAction(RecipeBrowserPanel panel) {
        // Adding 1 to the menu shortcut mask gives a modifier set different from the print
        // action's, which pairs the same key code 80 with the bare mask.
        super(ShoppingList.getLocalizedString("pageSetupItem"), KeyStroke.getKeyStroke(80, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + 1));
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        RecipeExporter.setupPageFormat();
    }
}
