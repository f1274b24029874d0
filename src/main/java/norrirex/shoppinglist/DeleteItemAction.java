/*
 * Toolbar action that deletes items through the owning panel. It passes a label, an icon, a tip, a
 * Backspace shortcut with the platform menu key, and mnemonic D to ToolbarAction.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class DeleteItemAction extends ToolbarAction {
    private final ShoppingListPanel owner;
    
    public DeleteItemAction(ShoppingListPanel owner) {
        super(owner,
              ShoppingList.getLocalizedString("deleteItem"),
              "delete.png",
              ShoppingList.getLocalizedString("deleteTip"),
              KeyStroke.getKeyStroke
              (KeyEvent.VK_BACK_SPACE,
               Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
              KeyEvent.VK_D);
        this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent e) {
        owner.deleteItems();
    }
}
