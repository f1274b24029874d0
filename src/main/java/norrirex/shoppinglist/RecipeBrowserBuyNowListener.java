/*
 * Listener that opens the buy-now page through the static BuyNowAction.openBuyNowPage on every
 * action event, without reading the event itself.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RecipeBrowserBuyNowListener implements ActionListener {
    private final RecipeBrowserPanel panel;
    
    RecipeBrowserBuyNowListener(RecipeBrowserPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent evt) {
        BuyNowAction.openBuyNowPage();
    }
}
