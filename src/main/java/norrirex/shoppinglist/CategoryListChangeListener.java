/*
 * When refreshed outside single-chapter mode, rebuilds the panel's category combo box from the
 * cookbook's current categories; in that mode the combo holds chapter options and is left alone.
 */
package norrirex.shoppinglist;

import javax.swing.DefaultComboBoxModel;

class CategoryListChangeListener implements Refreshable3 {
  private final CookbookPanel cookbookPanel;
  
  CategoryListChangeListener(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void refresh() {
    if (!this.cookbookPanel.getCookbook().isSingleChapterMode()) {
      // The selection is taken before setModel replaces the model and is applied to the new one
      // afterwards.
      Object selection = CookbookPanel.getCategoryComboBox(this.cookbookPanel).getSelectedItem();
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setModel(new DefaultComboBoxModel<>(this.cookbookPanel.getCookbook().getCategories()));
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setSelectedItem(selection);
    } 
  }
}
