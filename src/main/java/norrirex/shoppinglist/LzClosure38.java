package norrirex.shoppinglist;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class LzClosure38 implements ChangeListener {
  private final CookbookPanel cookbookPanel;
  
  LzClosure38(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void stateChanged(ChangeEvent e) {
    this.cookbookPanel.updateActions();
  }
}
