/*
 * Callback contract for busy, read-only, item-added and item-removed notifications.
 */
package norrirex.shoppinglist;

public interface MenuListener {
	public void setBusy(boolean b);
	public void onItemAdded(ListItem item);
	public void onItemRemoved(ListItem item);
	public void setReadOnly(boolean b);
}
