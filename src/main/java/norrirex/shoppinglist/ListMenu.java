/*
 * Builds a recipe menu from actions owned by a RecipeBrowserPanel controller, so each action item
 * takes its text and enabled state from its action. Icons are removed from those items to keep the
 * menu text-only. Two index items call the controller directly. An export submenu passes the
 * chosen format to runCommand, and a Quit item is added unless the mrj.version property is set.
 * updateState relies on updateItem and languageMenu, which buildMenu assigns during construction.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/*
** Menu with recipe actions.
*/

public class ListMenu extends JMenu {

    private RecipeBrowserPanel controller;

    private JMenuItem quitItem;

    private JMenuItem updateItem;
    private JMenuItem rebuildItem;
    private JMenu languageMenu;


//------------------------------------------------------------
//   Constructor
//

    public ListMenu(String name, RecipeBrowserPanel controller) {

        super(name);

        this.controller = controller;

        buildMenu();

    }


//------------------------------------------------------------
//   buildMenu
//

    private void buildMenu() {

        JMenuItem menuItem = null;

    // "Save" item

        menuItem = new JMenuItem(controller.getSaveRecipeAction());
        menuItem.setIcon(null);
        this.add(menuItem);

    // "Delete" item

        menuItem = new JMenuItem(controller.getDeleteRecipeAction());
        menuItem.setIcon(null);
        this.add(menuItem);

        addSeparator();

    // export menu

        buildLanguageMenu();
        // languageMenu is assigned by buildLanguageMenu on the line above, which has to stay
        // before this add.
        this.add(languageMenu);

    // "Favorite" item

        menuItem = new JMenuItem(controller.getFavoriteAction());
        menuItem.setIcon(null);
        this.add(menuItem);

        addSeparator();

    // "Move" item

        menuItem = new JMenuItem(controller.getMoveAction());
        menuItem.setIcon(null);
        this.add(menuItem);

    // "View recipe" item

        menuItem = new JMenuItem(controller.getViewRecipeAction());
        menuItem.setIcon(null);
        this.add(menuItem);

    // "Export" item

        menuItem = new JMenuItem(controller.getExportAction());
        menuItem.setIcon(null);
        this.add(menuItem);

    // "Print" item

        menuItem = new JMenuItem(controller.getPrintRecipeAction());
        menuItem.setIcon(null);
        this.add(menuItem);

    // "Send" item

        menuItem = new JMenuItem(controller.getSendRecipeAction());
        menuItem.setIcon(null);
        this.add(menuItem);

        addSeparator();

    // "Update Daily Allowance Index" item

        updateItem = new JMenuItem(
            ShoppingList.getLocalizedString("updateDAIndexItem"));
        updateItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.showUpdateResult();
            }
        });
        this.add(updateItem);
        // Enabled only when the controller reports an index date other than -1; updateState
        // repeats the same check later.
        updateItem.setEnabled(controller.getIndexDate() != -1);

    // "Rebuild Daily Allowance Index" item

        rebuildItem = new JMenuItem(
            ShoppingList.getLocalizedString("rebuildDAIndexItem"));
        rebuildItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.confirmIndexDownload();
            }
        });
        this.add(rebuildItem);

        // When the mrj.version property is set, building stops right after this separator, so no
        // Quit item exists and quitItem stays null.
        addSeparator();

    // Check for MRJ

        if (System.getProperty("mrj.version") != null) return;

    // "Quit" menu item

        addSeparator();

        quitItem = new JMenuItem(ShoppingList.getLocalizedString("quitItem"));
        // Q combined with the toolkit's menu shortcut modifier for the running platform.
        quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        quitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.quit();
            }
        });
        this.add(quitItem);

    }


//------------------------------------------------------------
//   buildLanguageMenu
//

    private void buildLanguageMenu() {

        // Each item in the export submenu reports a format through its action command, which is
        // handed unchanged to runCommand.
        languageMenu = RecipeExporter.createExportMenu(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runCommand(e.getActionCommand());
            }
        });

    }


//------------------------------------------------------------
//   runCommand
//

    public void runCommand(String format) {
        // Exports only the controller's current recipe, wrapped in a one-element array.
        RecipeExporter.exportRecipes(format,
            new Recipe[] {controller.getCurrentRecipe()}, "");
    }


//------------------------------------------------------------
//   runDefaultCommand
//

    public void runDefaultCommand() {
        // Same single-recipe array as runCommand, but copied through copyRecipes instead of
        // exported in a chosen format.
        RecipeExporter.copyRecipes(
            new Recipe[] {controller.getCurrentRecipe()}, "");
    }


//------------------------------------------------------------
//   updateState
//

    protected void updateState(boolean modified, boolean empty) {

        // Repeats the construction-time check so the update item follows the current index date.
        updateItem.setEnabled(controller.getIndexDate() != -1);
        // The export submenu follows the modified flag; the empty flag is not used.
        languageMenu.setEnabled(modified);

    }

}
