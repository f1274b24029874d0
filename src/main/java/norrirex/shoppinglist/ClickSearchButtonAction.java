/*
 * When fired from any source, programmatically clicks the cookbook panel's search button, so that
 * button's own listeners run as for a real click.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClickSearchButtonAction extends AbstractAction {
  private final CookbookPanel cookbookPanel;
  
  ClickSearchButtonAction(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    CookbookPanel.getSearchButton(this.cookbookPanel).doClick();
  }
}
