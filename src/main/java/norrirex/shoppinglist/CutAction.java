/*
 * Defines the cut command, with a localized label and tooltip and the cut.png icon, bound to
 * menu-shortcut plus Shift plus X with mnemonic T, and delegating each activation to the panel's
 * cut method.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class CutAction extends ToolbarAction {
  private final ShoppingListPanel owner;
  public CutAction (ShoppingListPanel panel){
    super (panel, ShoppingList.getLocalizedString ("cutItem"),
      "cut.png", ShoppingList.getLocalizedString ("cutTip"),
      KeyStroke.getKeyStroke (KeyEvent.VK_X,
          Toolkit.getDefaultToolkit().
           getMenuShortcutKeyMask() + ActionEvent.SHIFT_MASK),
           KeyEvent.VK_T);
    this.owner = panel;
  }

  /**
   * The panel removes the selected nodes as one undoable step and places them on the system
   * clipboard.
   */
  public void actionPerformed (ActionEvent e) {
    owner.cut ();
  }
}
