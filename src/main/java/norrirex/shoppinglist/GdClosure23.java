package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GdClosure23 implements ActionListener {
    private final RecipeBrowserPanel panel;
    
    GdClosure23(RecipeBrowserPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent evt) {
        RecipeBrowserPanel.accessMainView(this.panel).showHelp();
    }
}
