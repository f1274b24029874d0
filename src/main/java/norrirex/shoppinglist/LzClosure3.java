package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class LzClosure3 extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public LzClosure3(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("sendItem"), UiUtil.loadIcon("send.png"), ShoppingList.getLocalizedString("sendRecipeTip"), KeyStroke.getKeyStroke(68, 
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 68);
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.exportRecipes();
  }
}
