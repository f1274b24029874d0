/*
 * Keeps the cookbook panel in step with the recipe list's selection: an empty selection resets the
 * panel, otherwise the selected item becomes the current recipe and the recipe view is refreshed.
 */
package norrirex.shoppinglist;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CookbookRecipeSelectionListener implements ListSelectionListener {
  private final CookbookPanel cookbookPanel;
  
  CookbookRecipeSelectionListener(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void valueChanged(ListSelectionEvent e) {
    if (CookbookPanel.getRecipeList(this.cookbookPanel).isSelectionEmpty()) {
      this.cookbookPanel.resetSelection();
    } else {
      this.cookbookPanel.m_currentRecipe = CookbookPanel.getRecipeList(this.cookbookPanel).getSelectedItem();
      // Only a single selection is scrolled into view; with several rows selected the list keeps
      // its scroll position.
      if (CookbookPanel.getRecipeList(this.cookbookPanel).getSelectedIndices().length == 1)
        CookbookPanel.getRecipeList(this.cookbookPanel).ensureIndexIsVisible(CookbookPanel.getRecipeList(this.cookbookPanel).getSelectedIndex()); 
      this.cookbookPanel.refreshRecipe();
    } 
  }
}
