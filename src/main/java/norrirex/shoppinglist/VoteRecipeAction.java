/*
 * Menu action with a localized label, tooltip and the love.png icon that calls the panel's
 * voteRecipe when fired.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class VoteRecipeAction extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public VoteRecipeAction(RecipeBrowserPanel panel) {
        super(ShoppingList.getLocalizedString("voteItem"), UiUtil.loadIcon("love.png"), ShoppingList.getLocalizedString("voteTip"));
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.voteRecipe();
    }
}
