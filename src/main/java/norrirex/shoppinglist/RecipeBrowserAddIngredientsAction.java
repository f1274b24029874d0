/*
 * Menu action that, when fired, asks the owning recipe browser panel to add ingredients to the
 * list through addIngredientsToList.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

class RecipeBrowserAddIngredientsAction extends MenuAction {
    private final RecipeBrowserPanel panel;
    
    public RecipeBrowserAddIngredientsAction(RecipeBrowserPanel panel) {
        // Label and tooltip come from localized strings and the icon from add.png; 65 is passed on
        // unchanged to MenuAction.
        super(ShoppingList.getLocalizedString("addIngredientsItem"), UiUtil.loadIcon("add.png"), ShoppingList.getLocalizedString("addIngredientsTip"), 65);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.addIngredientsToList();
    }
}
