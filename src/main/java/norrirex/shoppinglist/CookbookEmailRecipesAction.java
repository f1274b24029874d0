/*
 * A menu action with the send.png icon, a tooltip, an accelerator of key code 68 with the
 * platform's menu shortcut modifier and the value 68; firing it asks the panel to email its
 * recipes.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class CookbookEmailRecipesAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public CookbookEmailRecipesAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("sendItem"), UiUtil.loadIcon("send.png"), ShoppingList.getLocalizedString("sendRecipeTip"), KeyStroke.getKeyStroke(68, 
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 68);
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.emailRecipes();
  }
}
