package norrirex.shoppinglist;

/**
 * Notified whenever the chapter view of a cookbook is refreshed.
 */
public interface Dismissable {

	void dismiss();
}
