/*
 * Callback contract for objects switched between active and inactive states.
 */
package norrirex.shoppinglist;

public interface ActiveStateListener {
	public void setActive(boolean active);
}
