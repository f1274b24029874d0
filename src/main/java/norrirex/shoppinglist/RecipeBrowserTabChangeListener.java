/*
 * Change listener that makes the panel recompute its action states by calling updateActionStates
 * on every change event.
 */
package norrirex.shoppinglist;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RecipeBrowserTabChangeListener implements ChangeListener {
    private final RecipeBrowserPanel panel;
    
    RecipeBrowserTabChangeListener(RecipeBrowserPanel panel) {
        this.panel = panel;
    }

    public void stateChanged(ChangeEvent evt) {
        this.panel.updateActionStates();
    }
}
