package norrirex.shoppinglist;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class GdClosure2 implements ListSelectionListener {
    private final RecipeBrowserPanel panel;
    
    GdClosure2(RecipeBrowserPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent evt) {
        if (RecipeBrowserPanel.getRecipeList(this.panel).isSelectionEmpty()) {
            this.panel.resetSelection();
        } else {
            this.panel.recipe = RecipeBrowserPanel.getRecipeList(this.panel).getSelectedItem();
            if (RecipeBrowserPanel.getRecipeList(this.panel).getSelectedIndices().length == 1) {
                RecipeBrowserPanel.getRecipeList(this.panel).ensureIndexIsVisible(RecipeBrowserPanel.getRecipeList(this.panel).getSelectedIndex());
            }
            this.panel.showRecipe();
        }
    }
}
