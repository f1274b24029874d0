/*
 * Turns a button into an action so a key binding or menu can fire it; doClick runs the button's
 * own listeners as if the user had clicked it.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

class ButtonClickAction extends AbstractAction {
    private final ShoppingListPanel owner;
    private final JButton button;

    ButtonClickAction(ShoppingListPanel owner, JButton button) {
        this.owner = owner;
        this.button = button;
    }

    public void actionPerformed(ActionEvent e) {
        button.doClick();
    }
}
