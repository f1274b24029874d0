/*
 * Asks for a new name, prefilled with the current document name, and sets it on the editor's
 * document. Cancel returns null and leaves the name as it was, but an empty string is accepted.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class TemplateNameAction implements ActionListener {
    private final ShoppingListPanel owner;

    TemplateNameAction(ShoppingListPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        String name = JOptionPane.showInputDialog
            (null,
             ShoppingList.getLocalizedString("templateNamePrompt"),
             ShoppingListPanel.getEditor(owner).getDocument().getName());
        if (name != null)
            ShoppingListPanel.getEditor(owner).getDocument().setName(name);
    }
}
