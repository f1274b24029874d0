/*
 * Defines the move-down command, with a localized label and tooltip and the down.png icon, bound
 * to menu-shortcut plus Down arrow with mnemonic O, and calling the panel's moveDown method.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class MoveDownAction extends ToolbarAction {
  private final ShoppingListPanel owner;
  public MoveDownAction (ShoppingListPanel panel){
    super (panel, ShoppingList.getLocalizedString ("moveDownItem"),
      "down.png", ShoppingList.getLocalizedString ("moveDownTip"),
      KeyStroke.getKeyStroke (KeyEvent.VK_DOWN,
       Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
       KeyEvent.VK_O);
    this.owner = panel;
  }

   /**
    * At the bottom of a group, selected items cross into the start of the next group.
    */
   public void actionPerformed (ActionEvent e) {
    owner.moveDown ();
  }
}
