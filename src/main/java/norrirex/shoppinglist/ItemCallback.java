package norrirex.shoppinglist;

public interface ItemCallback
{
void onItem(ItemList2 items);
}
