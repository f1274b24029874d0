package norrirex.shoppinglist;

/**
 * Implementations receive item text edits and two-index item events; the meaning of the boolean
 * result is left to each implementation.
 */
public interface ItemEventHandler
{
    // abstract method for handling item text changes
    public abstract void handleItemText(int index, String text);

    // abstract method for handling events that occur on items with the given indices
    public abstract boolean handleItemIndex(int index1, int index2);
}
