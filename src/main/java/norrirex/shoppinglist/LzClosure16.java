package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class LzClosure16 extends AbstractAction {
  private final CookbookPanel cookbookPanel;
  
  LzClosure16(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    CookbookPanel.getSearchButton(this.cookbookPanel).doClick();
  }
}
