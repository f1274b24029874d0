package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches the owning panel's editor between extended mode and normal mode each time it is fired.
 */
class ToggleAction implements ActionListener {
    private final ShoppingListPanel owner;

    ToggleAction(ShoppingListPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        // flips the filter state
        if (ShoppingListPanel.getEditor(owner).isExtendedMode())
            ShoppingListPanel.getEditor(owner).setExtendedMode(false);
        else
            ShoppingListPanel.getEditor(owner).setExtendedMode(true);
    }
}
