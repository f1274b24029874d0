/*
 * Defines the undo command, with a localized label and tooltip and the undo.png icon, bound to
 * menu-shortcut plus Z with mnemonic N; each activation calls the panel's undo method.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class UndoAction extends ToolbarAction {
  private final ShoppingListPanel owner;
  public UndoAction (ShoppingListPanel panel){
    super (panel, ShoppingList.getLocalizedString ("undoItem"),
      "undo.png", ShoppingList.getLocalizedString ("undoTip"),
      KeyStroke.getKeyStroke (KeyEvent.VK_Z,
          Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask()),
          KeyEvent.VK_N);
    this.owner = panel;
  }

  /**
   * The panel selects the nodes that the undone step affected.
   */
  public void actionPerformed (ActionEvent e) {
    owner.undo ();
  }
}
