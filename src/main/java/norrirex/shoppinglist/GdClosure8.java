package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GdClosure8 implements ActionListener {
    private final RecipeBrowserPanel panel;
    
    GdClosure8(RecipeBrowserPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent evt) {
        this.panel.searchRecipes();
    }
}
