/*
 * Menu action, with icon, tooltip and a menu-shortcut accelerator, that asks the cookbook panel to
 * start a new recipe.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class NewRecipeAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public NewRecipeAction(CookbookPanel cookbookPanel) {
    // 78 is passed both as the accelerator's key code and as the last argument.
    super(ShoppingList.getLocalizedString("newRecipeItem"), UiUtil.loadIcon("new.png"), ShoppingList.getLocalizedString("newRecipeTip"), KeyStroke.getKeyStroke(78, 
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 78);
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.newRecipe();
  }
}
