/*
 * Toolbar action that asks the owning panel to paste. Its shortcut is V with the menu key and
 * Shift, and its mnemonic is P.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class PasteItemAction extends ToolbarAction {
    private final ShoppingListPanel owner;
    
    public PasteItemAction(ShoppingListPanel owner) {
        super(owner,
              ShoppingList.getLocalizedString("pasteItem"),
              "paste.png",
              ShoppingList.getLocalizedString("pasteTip"),
              KeyStroke.getKeyStroke
              (KeyEvent.VK_V,
               Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + 1),
              KeyEvent.VK_P); // menuShortcut = menuMask + shift
        this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent e) {
        owner.paste();
    }
}
