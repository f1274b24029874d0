/*
 * A menu action with the preview.png icon, a tooltip, an accelerator of key code 76 with the
 * platform's menu shortcut modifier and the value 76; firing it shows the panel's print preview.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class CookbookViewRecipeAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public CookbookViewRecipeAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("viewRecipeItem"), UiUtil.loadIcon("preview.png"), ShoppingList.getLocalizedString("viewRecipeTip"), KeyStroke.getKeyStroke(76, 
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 76);
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.showPrintPreview();
  }
}
