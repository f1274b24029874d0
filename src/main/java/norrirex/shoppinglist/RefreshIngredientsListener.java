package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshIngredientsListener implements ActionListener {
  private final CookbookPanel cookbookPanel;
  
  RefreshIngredientsListener(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  /**
   * Refreshes only the ingredients view of the cookbook scroll pane.
   */
  public void actionPerformed(ActionEvent e) {
    CookbookPanel.getScrollPane(this.cookbookPanel).refreshIngredientsView();
  }
}
