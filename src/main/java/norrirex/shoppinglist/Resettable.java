/*
 * Declares one no-argument, no-result reset method for implementing classes.
 */
package norrirex.shoppinglist;

public interface Resettable {
		public void reset();
}
