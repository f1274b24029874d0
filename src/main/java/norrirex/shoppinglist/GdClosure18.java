package norrirex.shoppinglist;

import java.awt.Dimension;

class GdClosure18 extends LimitedTextField2 {
    private final RecipeBrowserPanel panel;
    
    GdClosure18(RecipeBrowserPanel panel, String text, int limit) {
        super(text, limit);
        this.panel = panel;
    }

    @Override
    public Dimension getMaximumSize() {
        return this.getPreferredSize();
    }
}
