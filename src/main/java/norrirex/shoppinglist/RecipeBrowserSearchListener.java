/*
 * Listener that runs the panel's searchRecipes on every action event it receives, whatever the
 * event carries.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RecipeBrowserSearchListener implements ActionListener {
    private final RecipeBrowserPanel panel;
    
    RecipeBrowserSearchListener(RecipeBrowserPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent evt) {
        this.panel.searchRecipes();
    }
}
