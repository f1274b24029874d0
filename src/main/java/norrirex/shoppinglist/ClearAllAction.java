/*
 * Menu action with localized label and tip, the clear.png icon and mnemonic A; firing it calls the
 * owning menu's clearAll.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

@SuppressWarnings("serial")
class ClearAllAction extends MenuAction {
    private final ShoppingListMenu owner;
    public ClearAllAction(ShoppingListMenu menu){
        super(ShoppingList.getLocalizedString("clearAllItem"),"clear.png",ShoppingList.getLocalizedString("clearAllTip"),new Integer(KeyEvent.VK_A));
        owner = menu;
    }
    public void actionPerformed(ActionEvent e){
        owner.clearAll();
    }
}
