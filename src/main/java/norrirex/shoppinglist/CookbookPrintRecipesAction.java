/*
 * A menu action with the print.png icon and an accelerator of key code 80 with the plain menu
 * shortcut modifier, which page setup extends by 1; firing it prints the panel's recipes.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class CookbookPrintRecipesAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public CookbookPrintRecipesAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("printItem"), UiUtil.loadIcon("print.png"), ShoppingList.getLocalizedString("printRecipeTip"), KeyStroke.getKeyStroke(80, 
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 80);
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.printRecipes();
  }
}
