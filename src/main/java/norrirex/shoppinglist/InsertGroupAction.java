/*
 * Defines the insert-group command, with a localized label and tooltip and the insertGroup.png
 * icon, bound to menu-shortcut plus T with mnemonic G; each activation calls the panel's
 * insertGroup method.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class InsertGroupAction extends ToolbarAction {
  private final ShoppingListPanel owner;
  public InsertGroupAction (ShoppingListPanel panel){
    super (panel, ShoppingList.getLocalizedString ("insertGroupItem"),
      "insertGroup.png", ShoppingList.getLocalizedString ("insertGroupTip"),
      KeyStroke.getKeyStroke (KeyEvent.VK_T,
        Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()),
        KeyEvent.VK_G);
    this.owner = panel;
  }

  /**
   * The new blank group is placed next to the current group, or appended to the root, and opened
   * for editing.
   */
  public void actionPerformed (ActionEvent e){
    owner.insertGroup();
  }
}
