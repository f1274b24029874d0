/*
 * Whenever the observed component reports a state change, asks the cookbook panel to update its
 * actions, whatever the change was.
 */
package norrirex.shoppinglist;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CookbookTabChangeListener implements ChangeListener {
  private final CookbookPanel cookbookPanel;
  
  CookbookTabChangeListener(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void stateChanged(ChangeEvent e) {
    this.cookbookPanel.updateActions();
  }
}
