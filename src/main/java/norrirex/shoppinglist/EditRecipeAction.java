/*
 * A menu action with the edit.png icon, a tooltip, an accelerator of key code 69 with the
 * platform's menu shortcut modifier and the value 69; firing it calls the panel's openRecipe.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class EditRecipeAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public EditRecipeAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("editRecipeItem"), UiUtil.loadIcon("edit.png"), ShoppingList.getLocalizedString("editRecipeTip"), KeyStroke.getKeyStroke(69, 
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 69);
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.openRecipe();
  }
}
