package norrirex.shoppinglist;

/**
 * An item in an ItemList consisting of a name, a display
 * string, and a checked or unchecked state.
 */
public class ItemWrapper {
	/** the item */
    Recipe item;
    /** item name */
    String name;
    /** display text */
    String displayText;
    /** if item was checked */
    boolean selected;
	
	/**
	 * Creates an ItemWrapper.
	 * 
	 * @param item the item that the ItemWrapper wraps
     * @param selected if item was selected
	 */
	public ItemWrapper(Recipe item, boolean selected) {
		this.item = item;
		// The name and display text are read once here. Later changes to the recipe are not
		// reflected.
		this.name = item.getName();
		this.selected = selected;
		// The display text starts as the recipe's categories, not its name, and can be replaced
		// through setDisplayText.
		displayText = item.getCategories();
	}

	/**
	 * Returns the name of the item.
	 * 
	 * @return the name of the item
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the display text of the wrapped item.
	 * 
	 * @return display text
	 */
	public String getDisplayText() {
        return displayText;
	}
    
    /**
     * Set the display text of the wrapped item.
     * @param text display text
     */
    public void setDisplayText(String text) {
        displayText = text;
    }
	
	/**
	 * Return whether the item was selected or not.
	 * 
	 * @return true if selected, false if not
	 */
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * Change the selected status of the wrapped item.
	 * 
	 * @param selected true if item is selected, false if not
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * Get the item stored in this ItemWrapper.
	 * 
	 * @return the wrapped item
	 */
	public Recipe getItem() {
			return item;
	}
}
