package norrirex.shoppinglist;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class GdClosure3 implements ChangeListener {
    private final RecipeBrowserPanel panel;
    
    GdClosure3(RecipeBrowserPanel panel) {
        this.panel = panel;
    }

    public void stateChanged(ChangeEvent evt) {
        this.panel.updateActionStates();
    }
}
