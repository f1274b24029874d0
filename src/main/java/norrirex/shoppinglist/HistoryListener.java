package norrirex.shoppinglist;

/**
 * Receives requests to move back or forward in the browsing history.
 */
public interface HistoryListener {

    public void back();

    public void forward();

}
