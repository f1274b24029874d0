/*
 * Declares a single no-argument action, run by calling execute.
 */
package norrirex.shoppinglist;

public interface Task {
	public void execute();
}
