/*
 * Keeps the panel's recipe in step with the recipe table's selection. An empty selection resets
 * the panel; otherwise the selected item becomes the panel's recipe and the panel shows it.
 */
package norrirex.shoppinglist;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RecipeBrowserSelectionListener implements ListSelectionListener {
    private final RecipeBrowserPanel panel;
    
    RecipeBrowserSelectionListener(RecipeBrowserPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent evt) {
        // A cleared selection goes through resetSelection instead of showing a recipe.
        if (RecipeBrowserPanel.accessRecipeTable(this.panel).isSelectionEmpty()) {
            this.panel.resetSelection();
        } else {
            this.panel.recipe = RecipeBrowserPanel.accessRecipeTable(this.panel).getSelectedItem();
            // The table scrolls to the row only when exactly one row is selected; with several
            // rows selected the view stays put.
            if (RecipeBrowserPanel.accessRecipeTable(this.panel).getSelectedIndices().length == 1) {
                RecipeBrowserPanel.accessRecipeTable(this.panel).ensureIndexIsVisible(RecipeBrowserPanel.accessRecipeTable(this.panel).getSelectedIndex());
            }
            this.panel.showRecipe();
        }
    }
}
