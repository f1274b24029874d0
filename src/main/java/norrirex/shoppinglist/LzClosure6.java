package norrirex.shoppinglist;

import javax.swing.DefaultComboBoxModel;

class LzClosure6 implements Refreshable2 {
  private final CookbookPanel cookbookPanel;
  
  LzClosure6(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void refresh() {
    if (CookbookPanel.getCookbook(this.cookbookPanel).isChapterMode()) {
      CookbookPanel.getCookbook(this.cookbookPanel);
      this.cookbookPanel.updateModeLabel(1);
      CookbookPanel.getCategoryPromptLabel(this.cookbookPanel).setText(ShoppingList.getLocalizedString("recipeChapterPrompt"));
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setModel(new DefaultComboBoxModel<>(CookbookPanel.getCookbook(this.cookbookPanel).getChapters()));
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setSelectedItem("");
    } else {
      CookbookPanel.getCookbook(this.cookbookPanel);
      this.cookbookPanel.updateModeLabel(0);
      CookbookPanel.getCategoryPromptLabel(this.cookbookPanel).setText(ShoppingList.getLocalizedString("recipeCategoryPrompt"));
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setModel(new DefaultComboBoxModel<>(CookbookPanel.getCookbook(this.cookbookPanel).getCategories()));
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setSelectedItem("");
    } 
  }
}
