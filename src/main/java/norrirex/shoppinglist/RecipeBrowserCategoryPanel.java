/*
 * Grid-bag panel whose maximum width is pinned to its preferred width while maximum height comes
 * from the superclass.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;

class RecipeBrowserCategoryPanel extends GridBagPanel {
    private final RecipeBrowserPanel panel;
    
    RecipeBrowserCategoryPanel(RecipeBrowserPanel panel) {
        this.panel = panel;
    }

    @Override
    public Dimension getMaximumSize() {
        // Size-respecting layouts can then grow it only vertically.
        return new Dimension(this.getPreferredSize().width, super.getMaximumSize().height);
    }
}
