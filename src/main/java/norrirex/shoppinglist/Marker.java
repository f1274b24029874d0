/*
 * Declares an empty interface with no methods for types to implement.
 */
package norrirex.shoppinglist;

public interface Marker
{
}
