package norrirex.shoppinglist;

/**
 * A view that can be told to refresh itself.
 */
public interface Refreshable2 {
	/**
	 * Called when data changes, requiring the
	 * view to be refreshed.
	 */
    void refresh();
}
