/*
 * Toolbar action that asks the owning panel to sort its items. It uses the ToolbarAction
 * constructor without a keyboard shortcut, so it has only the mnemonic S.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

class SortItemAction extends ToolbarAction {
    private final ShoppingListPanel owner;
    
    public SortItemAction(ShoppingListPanel owner) {
        super(owner,
              ShoppingList.getLocalizedString("sortItem"),
              "refresh.png",
              ShoppingList.getLocalizedString("sortSelectionTip"),
              KeyEvent.VK_S);
        this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent e) {
        owner.sortItems();
    }
}
