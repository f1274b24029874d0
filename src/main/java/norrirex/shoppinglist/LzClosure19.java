package norrirex.shoppinglist;

import javax.swing.DefaultComboBoxModel;

class LzClosure19 implements Dismissable {
  private final CookbookPanel cookbookPanel;
  
  LzClosure19(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void dismiss() {
    if (CookbookPanel.getCookbook(this.cookbookPanel).isChapterMode()) {
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setModel(new DefaultComboBoxModel<>(CookbookPanel.getCookbook(this.cookbookPanel).getChapters()));
      CookbookPanel.getCategoryComboBox(this.cookbookPanel).setSelectedIndex(CookbookPanel.getCookbook(this.cookbookPanel).getSelectedChapterIndex());
    } 
  }
}
