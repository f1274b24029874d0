/*
 * Hosts a RecipeBrowserPanel for a Category3 list in a scroll pane with both scroll bars turned
 * off, and builds the menu bar shown with it. The file and tools menus act on that panel, while
 * the edit, window and help menus come from the owning MainTabbedPane. updateMenus passes the
 * panel's state on to the file and tools menus. The constructor order matters: the help menu must
 * exist before buildMenus adds it, and the panel must exist before the menus that take it.
 */
package norrirex.shoppinglist;

import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class MainScrollPane2 extends JScrollPane {
  private RecipeBrowserPanel listPane;
  // Menu.
  private ListMenu fileMenu;
  private RecipeMenu toolsMenu;
  private JMenuBar menuBar = new JMenuBar();
  private HelpMenu helpPage;
  private MainTabbedPane app;

  public MainScrollPane2(MainTabbedPane app, Category3 list) {
    super();
    this.app = app;
    helpPage = app.createHelpMenu("directAccess.html");
    // Create and initialize the scroll pane.
    setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    // Create the item panel.
    createListPane(list);
    // Create the menu bar.
    buildMenus();
    // Panel actions start disabled, and this runs only once the menus that act on the panel exist.
    listPane.setActionsEnabled(false);
  }

  private void buildMenus() {
    fileMenu = new ListMenu(ShoppingList.getLocalizedString("fileMenu"), listPane);
    menuBar.add(fileMenu);
    menuBar.add(app.createEditMenu());
    toolsMenu = new RecipeMenu(ShoppingList.getLocalizedString("toolsMenu"), listPane);
    menuBar.add(toolsMenu);
    menuBar.add(app.createWindowMenu());
    menuBar.add(helpPage);
  }
  
  public JMenuBar getMenuBar() {
    return menuBar;
  }
  
  private void createListPane(Category3 list) {
    listPane = new RecipeBrowserPanel(this, list);
    setViewportView(listPane);
  }

  /**
   * Going back only marks the shopping list in the owning app as dirty.
   */
  protected void navigateBack() {
    app.markShoppingListDirty();
  }
  
  /**
   * The file menu is not told whether the item was modified; only the tools menu uses that flag.
   */
  protected void updateMenus(boolean itemActive, boolean itemModified, boolean appIsRunning) {
    // Update file menu.
    fileMenu.updateState(itemActive, appIsRunning);
    // Update tools menu.
    toolsMenu.updateEnabled(itemActive, itemModified, appIsRunning);
  }

  public void reloadList() {
    listPane.loadIndex();
  }
  
  public void setList(Category3 list) {
    listPane.setSession(list);
  }
  
  public MainTabbedPane getApp() {
    return app;
  }

  protected void showHelp() {
    helpPage.showHelp();
  }
  
  public ListMenu getFileMenu() {
    return fileMenu;
  }

}
