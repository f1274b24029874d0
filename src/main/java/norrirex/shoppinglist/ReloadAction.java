/*
 * Reruns the search of the owning panel's editor whenever it is fired.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadAction implements ActionListener {
    private final ShoppingListPanel owner;

    ReloadAction(ShoppingListPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        ShoppingListPanel.getEditor(owner).search();
    }
}
