/*
 * Menu action that switches the cookbook panel's chapter mode, bound to a keystroke made from a
 * fixed key code and the platform's menu shortcut modifier.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class ToggleChapterModeAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public ToggleChapterModeAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("chapterModeItem"), KeyStroke.getKeyStroke(66, 
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.toggleChapterMode();
  }
}
