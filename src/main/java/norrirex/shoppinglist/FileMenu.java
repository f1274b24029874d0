package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * The File menu of the recipe manager. Its items perform the recipe
 * actions of the associated <tt>CookbookPanel</tt>.
 */
public class FileMenu extends JMenu
{
    private CookbookPanel panel;

    private MenuAction fullScreenAction; // Full screen cooking view
    private MenuAction scaledRecipeAction; // Save as scaled recipe
    private javax.swing.JMenu exportMenu; // Export recipe, one item per format

    /**
     * Construct a new menu for the recipe manager.
     * @param title The title of the menu.
     * @param panel The <tt>CookbookPanel</tt> whose actions the menu performs.
     */
    public FileMenu(String title, CookbookPanel panel)
    {
        super(title);
        this.panel = panel;
        // These two actions are built here rather than taken from the panel, so only setMenuState
        // controls their enabling.
        fullScreenAction = new CookbookOpenCookingViewAction(panel);
        scaledRecipeAction = new SaveScaledRecipeAction(panel);
        add(menuItem(panel.getNewRecipeAction()));
        add(menuItem(panel.getEditRecipeAction()));
        add(menuItem(scaledRecipeAction));
        addSeparator();
        add(menuItem(panel.getViewRecipeAction()));
        add(menuItem(fullScreenAction));
        addSeparator();
        add(menuItem(new ImportRecipeFromClipboardAction(panel)));
        add(exportMenu = RecipeExporter.createExportMenu(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    Recipe[] recipes = FileMenu.this.panel.getSelectedRecipes();
                    // With nothing selected, the current recipe is exported; the action command
                    // picks the format.
                    if (recipes.length == 0) recipes = new Recipe[] {FileMenu.this.panel.getCurrentRecipe()};
                    RecipeExporter.exportRecipes(e.getActionCommand(), recipes, FileMenu.this.panel.getCookbook().getNotes());
                }
            }));
        add(menuItem(new CookbookCopyToClipboardAction(panel)));
        addSeparator();
        add(menuItem(new CookbookPageSetupAction(panel)));
        add(menuItem(panel.getPrintRecipeAction()));
        add(menuItem(panel.getEmailRecipeAction()));
        if (System.getProperty("mrj.version") == null) // This isn't Mac OS Classic
        {
            addSeparator();
            JMenuItem quitItem = new JMenuItem(ShoppingList.getLocalizedString("quitItem"));
            // Q with the platform menu modifier, Ctrl or Command.
            quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            quitItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        FileMenu.this.panel.quit();
                    }
                });
            add(quitItem);
        }
    }

    /**
     * Menu items show text only. Clearing the item's icon leaves the action's icon for toolbar
     * buttons built from the same action.
     */
    private static JMenuItem menuItem(javax.swing.Action action)
    {
        JMenuItem item = new JMenuItem(action);
        item.setIcon(null);
        return item;
    }

    /**
     * Enable or disable the menu's own items; the items of the panel's actions
     * follow the actions.
     * @param recipeSelected whether a recipe is selected
     * @param readOnly whether the selected recipe is read only
     * @param archived whether the cookbook is an archive
     * (the other states, passed to all the recipe manager menus, are not used by this menu)
     */
    protected void setMenuState(boolean recipeSelected, boolean ingredientsTab,
        boolean isPublic, boolean hasCategory, boolean readOnly, boolean uploadable,
        boolean openCookbook, boolean archived, boolean hasLockValue, boolean singleChapterMode)
    {
        fullScreenAction.setEnabled(recipeSelected && !readOnly);
        scaledRecipeAction.setEnabled(recipeSelected && !readOnly && !archived);
        exportMenu.setEnabled(recipeSelected);
    }
}
