/*
 * Callbacks for item additions and removals, enabled-state changes, and row selection and change.
 */
package norrirex.shoppinglist;

public interface InventoryListener
{
	void itemAdded(ShoppingListItem i);

	void itemRemoved(ShoppingListItem i);

	void onEnabledChanged(boolean bEnabled);

	void onRowSelected(int row);

	void onRowChanged(int row);
}
