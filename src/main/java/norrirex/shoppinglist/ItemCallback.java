/*
 * Callback interface that hands a GroupNode to its implementer.
 */
package norrirex.shoppinglist;

public interface ItemCallback
{
void onItem(GroupNode items);
}
