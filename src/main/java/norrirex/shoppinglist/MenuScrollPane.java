package norrirex.shoppinglist;

import javax.swing.JMenuBar;
import javax.swing.JScrollPane;

/**
 * A scroll pane that displays a MealPlanPanel and provides
 * its menu bar.
 */
public class MenuScrollPane extends JScrollPane {
    private MealPlanPanel listView;
	private FileMenu2 fileMenu;
	private IngredientMenu toolsMenu;
	private JMenuBar menuBar = new JMenuBar();
	private HelpMenu helpMenu;
    private MainTabbedPane menuHost;
	
	public MenuScrollPane(MainTabbedPane menuHost, Category3 cookbook) {
        super();
        this.menuHost = menuHost;
		// The help menu is created before buildMenus, which adds it to the bar.
		helpMenu = menuHost.createHelpMenu("menus.html");
		// With both scroll bars turned off, the pane never shows scroll bars.
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		// The view must exist before buildMenus, because the file and tools menus are given
		// listView.
		createListView(cookbook); // create view and display it
		buildMenus(); // create toplevel menus
		// This runs last, once both the view and the menus exist.
		listView.setButtonStates(false, false, false, false);
	}
	
	/**
	 * Construct all menu components.
	 */
	private void buildMenus() {
        fileMenu = new FileMenu2(ShoppingList.getLocalizedString("fileMenu"), listView);
		menuBar.add(fileMenu);
        // The bar order is file, edit, tools, window, help. Edit and window are created by the
        // host.
        menuBar.add(menuHost.createEditMenu());
		toolsMenu = new IngredientMenu(ShoppingList.getLocalizedString("toolsMenu"), listView);
		menuBar.add(toolsMenu);
        menuBar.add(menuHost.createWindowMenu());
        menuBar.add(helpMenu);
	}
	
	/**
	 * Get the menu bar.
	 * 
	 * @return the menu bar
	 */
	public JMenuBar getMenuBar() {
		return menuBar;
	}	
	
	/**
	 * Create the default view for the panel.
	 * 
	 * @param cookbook the data for the panel
	 */
	private void createListView(Category3 cookbook) {
		listView = new MealPlanPanel(this, cookbook);
		setViewportView(listView);
	}	
	
	/**
	 * Pane can be selected for focus.
	 */
	public boolean isSelectable() {
		return true;
	}
	
	/**
	 * Refresh the active view.
	 */
	public void refreshView() {
        listView.saveMenu();
    }
	
	/**
	 * Refresh the data in the active view.
	 */
	public void refreshData() {
		listView.clearIngredients();
	}

    /**
     * Notify menu manager of menu change.
     */
    protected void notifyMenuChanged() {
        menuHost.markShoppingListDirty();
    }
    
	/**
	 * Set the state of the menu items based on required contexts.
	 */
	protected void setMenuState(boolean hasFile, boolean hasCommittedFile, 
		boolean hasMainCookbook, boolean hasCookbook, 
		boolean hasSelection, boolean hasMainSelection) {
		// Both menus receive the same six flags in the same order.
		fileMenu.setItemsEnabled(hasFile, hasCommittedFile, 
			hasMainCookbook, hasCookbook, hasSelection, 
			hasMainSelection);
		toolsMenu.setItemsEnabled(hasFile, hasCommittedFile, 
			hasMainCookbook, hasCookbook, hasSelection, 
			hasMainSelection);
	}
	
	public void clearSelection() {
		listView.refresh();
	}
	
	public void setContext(Category3 c) {
		listView.setContext(c);
	}
	
	public MainTabbedPane getMenuHost() {
		return menuHost;
	}
	
	public MealPlanPanel getListView() {
		return listView;
	}
	
	protected void closeHelp() {
		helpMenu.showHelp();
	}
    
    public String getMenuTitle() {
        return ShoppingList.getLocalizedString("menuManagerTitle");
    }
}
