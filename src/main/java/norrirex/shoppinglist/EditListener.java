package norrirex.shoppinglist;

/**
 * Receives the changes made in an ingredient row.
 */
public interface EditListener {
	/**
	 * Called when the check box of the item was changed.
	 */
	void onCheckChanged(ShoppingListItem item, boolean checked);

	/**
	 * Called when the quantity of the item was changed.
	 */
	void onValueChanged(ShoppingListItem item, double newValue);
}
