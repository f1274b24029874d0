/*
 * Toolbar action that moves the selected item up through the owning panel. Its shortcut is the
 * platform menu key plus the Up arrow, and its mnemonic is U.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class MoveUpAction extends ToolbarAction {
    private final ShoppingListPanel owner;
    
    public MoveUpAction(ShoppingListPanel owner) {
        super(owner,
              ShoppingList.getLocalizedString("moveUpItem"),
              "up.png",
              ShoppingList.getLocalizedString("moveUpTip"),
              KeyStroke.getKeyStroke
              (KeyEvent.VK_UP,
               Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
              KeyEvent.VK_U);
        this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent e) {
        owner.moveUp();
    }
}
