package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Toolbar action that inserts an item. Its shortcut is menu key + I, with mnemonic I.
 */
class InsertItemAction extends ToolbarAction {
    private final ShoppingListPanel owner;
    
    public InsertItemAction(ShoppingListPanel owner) {
        super(owner,
              ShoppingList.getLocalizedString("insertItemItem"),
              "insertItem.png",
              ShoppingList.getLocalizedString("insertItemTip"),
              KeyStroke.getKeyStroke
              (KeyEvent.VK_I,
               Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
              KeyEvent.VK_I);
        this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent e) {
        owner.insertItem();
    }
}
