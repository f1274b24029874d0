/*
 * A length-limited text field that reports its preferred size as its maximum, so layouts honouring
 * maximum sizes keep it from growing.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;

class CookbookSearchField extends LimitedTextField2 {
  private final CookbookPanel cookbookPanel;
  
  CookbookSearchField(CookbookPanel cookbookPanel, String defaultString, int lengthLimit) {
    super(defaultString, lengthLimit);
    this.cookbookPanel = cookbookPanel;
  }
  
  public Dimension getMaximumSize() {
    return getPreferredSize();
  }
}
