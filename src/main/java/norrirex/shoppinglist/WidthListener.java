package norrirex.shoppinglist;

/**
 * Single-method callback through which a new integer width is passed on.
 */
public interface WidthListener {
    void setWidth(int n);
}
