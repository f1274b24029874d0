/*
 * Menu action with localized label and tip, the edit.png icon, mnemonic E, and the platform
 * menu-shortcut modifier plus E as accelerator; firing it calls the owning menu's editTemplate.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

@SuppressWarnings("serial")
class EditTemplateAction extends MenuAction {
    
    private final ShoppingListMenu owner;
    
    public EditTemplateAction(ShoppingListMenu menu){
        super(ShoppingList.getLocalizedString("editTemplateItem"),"edit.png", ShoppingList.getLocalizedString("editTemplateTip"), new Integer(KeyEvent.VK_E),
                KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        owner = menu;
    }
    public void actionPerformed(ActionEvent e){
        owner.editTemplate();
    }
}
