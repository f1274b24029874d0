package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class LzClosure24 extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public LzClosure24(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("chapterModeItem"), KeyStroke.getKeyStroke(66, 
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    this.cookbookPanel.toggleChapterMode();
  }
}
