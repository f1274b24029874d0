/*
 * A text-only menu action that, when fired, opens RecipeExporter's page format setup.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class CookbookPageSetupAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public CookbookPageSetupAction(CookbookPanel cookbookPanel) {
    // Key code 80 is also the print action's key; adding 1 to the shortcut mask gives this
    // accelerator different modifiers.
    super(ShoppingList.getLocalizedString("pageSetupItem"), KeyStroke.getKeyStroke(80, 
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + 1));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    RecipeExporter.setupPageFormat();
  }
}
