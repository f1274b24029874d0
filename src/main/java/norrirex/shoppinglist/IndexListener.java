package norrirex.shoppinglist;

/**
 * An interface for modules that need to be notified when the selected
 * item changes.
 */
public interface IndexListener {
	/**
	 * Called when user selects an item, allowing listener to
	 * react.  
	 * @param index the index of the item just selected
	 */
	void onIndexSelected(int index);
	
	/**
	 * Called when user deselects an item.
	 * @param index the index of the item just deselected
	 */
	void onIndexDeselected(int index);
}
