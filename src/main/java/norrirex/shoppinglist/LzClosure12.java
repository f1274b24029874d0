package norrirex.shoppinglist;

import java.awt.Dimension;

class LzClosure12 extends LimitedTextField2 {
  private final CookbookPanel cookbookPanel;
  
  LzClosure12(CookbookPanel cookbookPanel, String defaultString, int lengthLimit) {
    super(defaultString, lengthLimit);
    this.cookbookPanel = cookbookPanel;
  }
  
  public Dimension getMaximumSize() {
    return getPreferredSize();
  }
}
