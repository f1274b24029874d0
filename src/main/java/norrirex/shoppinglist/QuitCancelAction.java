/*
 * Defines the cancel command with the quitCancel.png icon, mnemonic L and no accelerator; it runs
 * cancelEdit, which asks for confirmation before discarding the edits.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

class QuitCancelAction extends ToolbarAction {
  private final ShoppingListPanel owner;
  
  public QuitCancelAction (ShoppingListPanel panel){
    super (panel, ShoppingList.getLocalizedString ("quitCancelItem"),
      "quitCancel.png", ShoppingList.getLocalizedString ("quitCancelTip"),
       KeyEvent.VK_L);
    this.owner = panel;
  }
  
  public void actionPerformed (ActionEvent e) { 
    owner.cancelEdit();
  }
}
