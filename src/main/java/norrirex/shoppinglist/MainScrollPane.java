/*
 * Wraps the inventory views in a scroll pane and forwards refresh, reload, item and enable-state
 * calls to its inventory controller, book controller and toolbar.
 */
package norrirex.shoppinglist;

import javax.swing.JMenuBar;
import javax.swing.JScrollPane;

public class MainScrollPane extends JScrollPane {
	private InventoryPanel controller;
	private ListMenu2 bookController;
	private ToggleMenu toolbar;
	private JMenuBar menuBar;
	
	public JMenuBar getMenuBar() {
		return menuBar;
	}

	protected void refresh() {
		controller.refresh();
	}

	/**
	 * Refreshes the inventory before answering; closing is never refused.
	 */
	public boolean canClose() {
		refresh();
		return true;
	}
	
	public String getTitle() {
		return ShoppingList.menuAppName+" - "+ShoppingList.getLocalizedString("inventoryTabTitle");
	}

	protected void setControlsEnabled(boolean enabled) {
		bookController.onSelectionChanged(enabled);
		toolbar.onToggle(enabled);
	}

	public void reload() {
		controller.initialize();
	}

	public void setItem(Category3 context) {
		controller.setInventory(context);
	}
}
