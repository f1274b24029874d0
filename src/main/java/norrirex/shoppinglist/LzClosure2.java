package norrirex.shoppinglist;

import java.awt.Dimension;

class LzClosure2 extends GridBagPanel {
  private final CookbookPanel cookbookPanel;
  
  LzClosure2(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public Dimension getMaximumSize() {
    return new Dimension(getPreferredSize().width, super.getMaximumSize().height);
  }
}
