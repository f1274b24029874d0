/*
 * Single-method callback contract that receives a Swing ChangeEvent.
 */
package norrirex.shoppinglist;

import javax.swing.event.ChangeEvent;

public interface StateChangeListener {
	public void stateChanged(ChangeEvent event);
}
