/*
 * Checked exception whose message names the alias that could not be resolved.
 */
package norrirex.shoppinglist;

public class AliasException extends Exception {
	public AliasException(String alias) {
		super("Alias could not be resolved: "+alias);
	}
}
