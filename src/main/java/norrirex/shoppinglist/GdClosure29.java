package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

class GdClosure29 extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public GdClosure29(RecipeBrowserPanel panel) {
        super(ShoppingList.getLocalizedString("fullScreenRecipeItem"), UiUtil.loadIcon("cooked.png"), ShoppingList.getLocalizedString("cookingViewTip"), KeyStroke.getKeyStroke(70, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 70);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.viewRecipeWindow();
    }
}
