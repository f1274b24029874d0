/*
 * When dismissed, and only in single-chapter mode, reloads the combo box with the chapter options
 * and selects the cookbook's current chapter index.
 */
package norrirex.shoppinglist;

import javax.swing.DefaultComboBoxModel;

class ChapterViewRefreshListener implements Dismissable {
  private final CookbookPanel cookbookPanel;
  
  ChapterViewRefreshListener(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void dismiss() {
    if (this.cookbookPanel.getCookbook().isSingleChapterMode()) {
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setModel(new DefaultComboBoxModel<>(this.cookbookPanel.getCookbook().getChapterOptions()));
      // The model is replaced first, so the index refers to the fresh list; setSelectedIndex
      // throws for an index below -1 or past the last entry.
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setSelectedIndex(this.cookbookPanel.getCookbook().getChapterIndex());
    } 
  }
}
