/*
 * Defines the redo command, with a localized label and tooltip and the redo.png icon, bound to
 * menu-shortcut plus Shift plus Z with mnemonic R; each activation calls the panel's redo method.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class RedoAction extends ToolbarAction {
  private final ShoppingListPanel owner;
  public RedoAction (ShoppingListPanel panel){
    super (panel, ShoppingList.getLocalizedString ("redoItem"),
      "redo.png", ShoppingList.getLocalizedString ("redoTip"),
      KeyStroke.getKeyStroke (KeyEvent.VK_Z,
          Toolkit.getDefaultToolkit ().
          getMenuShortcutKeyMask () +
          ActionEvent.SHIFT_MASK),
          KeyEvent.VK_R);
    this.owner = panel;
  }

  /**
   * Enabled only while the tree model reports a redo count above zero, as set by updateActions.
   */
  public void actionPerformed (ActionEvent e) {
    owner.redo ();
  }
}
