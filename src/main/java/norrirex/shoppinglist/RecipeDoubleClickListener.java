package norrirex.shoppinglist;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RecipeDoubleClickListener extends MouseAdapter {
  private final CookbookPanel cookbookPanel;
  
  RecipeDoubleClickListener(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public void mouseClicked(MouseEvent e) {
    // Any count of two or more opens the preview, so a triple click opens it a second time.
    if (e.getClickCount() >= 2) {
      int index = CookbookPanel.getRecipeList(this.cookbookPanel).locationToIndex(e.getPoint());
      // A value of -1 means no cell lies under the point; the element is cast to Recipe, so the
      // model must hold only recipes.
      if (index != -1) {
        RecipeExporter.openRecipePrintPreview((Recipe)CookbookPanel.getRecipeList(this.cookbookPanel).getModel().getElementAt(index));
      }
    } 
  }
}
