/*
 * Defines the save command with the quitSave.png icon, mnemonic K and no accelerator; it runs
 * saveFile, which saves the template and renames its temporary files.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

class QuitSaveAction extends ToolbarAction {
  private final ShoppingListPanel owner;
  
  public QuitSaveAction (ShoppingListPanel panel){
    super (panel, ShoppingList.getLocalizedString ("quitSaveItem"),
      "quitSave.png", ShoppingList.getLocalizedString ("quitSaveTip"),
       KeyEvent.VK_K);
    this.owner = panel;
  }
  
  public void actionPerformed (ActionEvent e) { 
    owner.saveFile();
  }
}
