package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

// An Action subclass representing the menu item to display help.
class HelpAction extends MenuAction
{
    
    private final HelpMenu owner;
        
    // Perform the superclass constructor and save the reference to the app's Help menu
    public HelpAction (HelpMenu h)
    {
        // The accelerator is Shift plus the menu shortcut key plus slash.
        super (ShoppingList.getLocalizedString("helpItem"), UiUtil.loadIcon("help.png"), ShoppingList.getLocalizedString("helpTip"),
            KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()+KeyEvent.SHIFT_MASK));
        owner = h;
    }
    
    // Perform the bulk of the action that is to occur when the menu item associated with this
    // Action is selected. Complexities of displaying help are handled by the Help menu.
    public void actionPerformed (ActionEvent e)
    {
        // Help is displayed only through the menu, so this action and any other caller share one
        // path.
        owner.showHelp(); // Display help
    } // End actionPerformed
}
