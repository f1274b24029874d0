/*
 * A menu action with the cooked.png icon, a tooltip, an accelerator of key code 70 with the
 * platform's menu shortcut modifier and the value 70; when fired, the cookbook panel shows its
 * recipe dialog.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class CookbookOpenCookingViewAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public CookbookOpenCookingViewAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("fullScreenRecipeItem"), UiUtil.loadIcon("cooked.png"), ShoppingList.getLocalizedString("cookingViewTip"), KeyStroke.getKeyStroke(70, 
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 70);
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.showRecipeDialog();
  }
}
