/*
 * A grid-bag panel whose maximum width is its preferred width, while its maximum height stays the
 * inherited one.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;

class CookbookCategoryPanel extends GridBagPanel {
  private final CookbookPanel cookbookPanel;
  
  CookbookCategoryPanel(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public Dimension getMaximumSize() {
    return new Dimension(getPreferredSize().width, super.getMaximumSize().height);
  }
}
