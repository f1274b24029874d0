/*
 * Text field built on LimitedTextField2 with the given text and limit.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;

class RecipeBrowserSearchField extends LimitedTextField2 {
    private final RecipeBrowserPanel panel;
    
    RecipeBrowserSearchField(RecipeBrowserPanel panel, String text, int limit) {
        super(text, limit);
        this.panel = panel;
    }

    @Override
    public Dimension getMaximumSize() {
        // Its maximum size equals its preferred size, so layouts that honour maximum size never
        // stretch it.
        return this.getPreferredSize();
    }
}
