package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class LzClosure21 extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public LzClosure21(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("pageSetupItem"), KeyStroke.getKeyStroke(80, 
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + 1));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    RecipeExporter.setupPageFormat();
  }
}
