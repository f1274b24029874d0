/*
 * Listener that shows help by reaching the panel's main view through the static
 * RecipeBrowserPanel.accessMainView and calling showHelp on it.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RecipeBrowserHelpListener implements ActionListener {
    private final RecipeBrowserPanel panel;
    
    RecipeBrowserHelpListener(RecipeBrowserPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent evt) {
        RecipeBrowserPanel.accessMainView(this.panel).showHelp();
    }
}
