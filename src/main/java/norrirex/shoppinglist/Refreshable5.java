package norrirex.shoppinglist;

/**
 * Something whose displayed contents can be refreshed.
 */
public interface Refreshable5 {
    public void refresh();
}
