package norrirex.shoppinglist;

/**
 * An interface for modules that need to receive notification 
 * of certain events from a list.
 */
public interface ListEventHandler {

	/**
	 * Called when any data in the list changes.
	 */	
	void onDataChanged();
	
	/**
	 * Called when one item's data changes.
	 * @param row the index of the item that changed
	 */
	void onItemChanged(int row);

	/**
	 * Called when all items in the list become unselected.
	 */
	void onSelectionCleared();
	
	/**
	 * Called when the list will not be used further.
	 */
	void onClose();
}
