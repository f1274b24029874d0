/*
 * On refresh, switches the panel's category combo box between two forms: in single-chapter mode it
 * gets the chapter prompt and the chapter options, otherwise the category prompt and the
 * categories.
 */
package norrirex.shoppinglist;

import javax.swing.DefaultComboBoxModel;

class ChapterModeChangeListener implements Refreshable2 {
  private final CookbookPanel cookbookPanel;
  
  ChapterModeChangeListener(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void refresh() {
    if (this.cookbookPanel.getCookbook().isSingleChapterMode()) {
      this.cookbookPanel.getCookbook();
      // The mode label is given 1 for single-chapter mode here and 0 in the other branch.
      this.cookbookPanel.updateModeLabel(1);
      CookbookPanel.getCategoryPromptLabel(this.cookbookPanel).setText(ShoppingList.getLocalizedString("recipeChapterPrompt"));
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setModel(new DefaultComboBoxModel<>(this.cookbookPanel.getCookbook().getChapterOptions()));
      // Each branch ends by selecting the empty string, the value CategoryComboRenderer draws as
      // the all-categories label, so a switch never carries the old choice into the new list.
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setSelectedItem("");
    } else {
      this.cookbookPanel.getCookbook();
      this.cookbookPanel.updateModeLabel(0);
      CookbookPanel.getCategoryPromptLabel(this.cookbookPanel).setText(ShoppingList.getLocalizedString("recipeCategoryPrompt"));
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setModel(new DefaultComboBoxModel<>(this.cookbookPanel.getCookbook().getCategories()));
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setSelectedItem("");
    } 
  }
}
