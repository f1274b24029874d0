package norrirex.shoppinglist;

import java.awt.Dimension;

class GdClosure6 extends GridBagPanel {
    private final RecipeBrowserPanel panel;
    
    GdClosure6(RecipeBrowserPanel panel) {
        this.panel = panel;
    }

    @Override
    public Dimension getMaximumSize() {
        return new Dimension(this.getPreferredSize().width, super.getMaximumSize().height);
    }
}
