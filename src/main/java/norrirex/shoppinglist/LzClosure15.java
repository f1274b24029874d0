package norrirex.shoppinglist;

import javax.swing.DefaultComboBoxModel;

class LzClosure15 implements Refreshable3 {
  private final CookbookPanel cookbookPanel;
  
  LzClosure15(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void refresh() {
    if (!CookbookPanel.getCookbook(this.cookbookPanel).isChapterMode()) {
      Object selection = CookbookPanel.getCategoryComboBox(this.cookbookPanel).getSelectedItem();
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setModel(new DefaultComboBoxModel<>(CookbookPanel.getCookbook(this.cookbookPanel).getCategories()));
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setSelectedItem(selection);
    } 
  }
}
