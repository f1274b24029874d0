/*
 * A menu action labelled "addToMenuItem" with the addMenu.png icon and an accelerator of key code
 * 77 with the platform's menu shortcut modifier; firing it copies the panel's recipes to the
 * clipboard.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class CookbookCopyForMenuAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public CookbookCopyForMenuAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("addToMenuItem"), UiUtil.loadIcon("addMenu.png"), ShoppingList.getLocalizedString("addToMenuTip"), KeyStroke.getKeyStroke(77, 
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.copyRecipesToClipboard();
  }
}
