package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class LzClosure37 extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public LzClosure37(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("fullScreenRecipeItem"), UiUtil.loadIcon("cooked.png"), ShoppingList.getLocalizedString("cookingViewTip"), KeyStroke.getKeyStroke(70, 
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 70);
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.showRecipeDialog();
  }
}
