package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class LzClosure4 extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public LzClosure4(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("newRecipeItem"), UiUtil.loadIcon("new.png"), ShoppingList.getLocalizedString("newRecipeTip"), KeyStroke.getKeyStroke(78, 
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 78);
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.newRecipe();
  }
}
