package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshCurrentViewListener implements ActionListener {
  private final CookbookPanel cookbookPanel;
  
  RefreshCurrentViewListener(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  /**
   * Refreshes whatever the cookbook scroll pane currently shows, reached through CookbookPanel's
   * static accessor.
   */
  public void actionPerformed(ActionEvent e) {
    CookbookPanel.getScrollPane(this.cookbookPanel).refreshCurrent();
  }
}
