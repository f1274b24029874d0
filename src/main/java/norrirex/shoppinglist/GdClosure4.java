package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GdClosure4 implements ActionListener {
    private final RecipeBrowserPanel panel;
    
    GdClosure4(RecipeBrowserPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent evt) {
        BuyNowAction.openBuyNowPage();
    }
}
