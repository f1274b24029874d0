/*
 * Holds a directed link between a from id and a to id, plus a ratio that the constructor always
 * sets to 1. Links are serialized as two ints followed by a double. resolveFrom and resolveTo look
 * each id up in a Category3 with getRecipeById.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Links two items.
 */
public class ItemLink
{

	protected int fromIndex;
	protected int toIndex;
	protected double ratio;

	public ItemLink(int from, int to)
	{
		fromIndex = from;
		toIndex = to;
		ratio = 1;
	}

	/**
	 * Reads an ItemLink from ObjectInputStream; the stored ratio is skipped.
	 */
	public static ItemLink read(ObjectInputStream in) throws IOException
	{
		int fromIndex = in.readInt();
		int toIndex = in.readInt();
		// The double must still be read, in the same order write uses, so the stream stays aligned
		// for the next record.
		double ratio = in.readDouble();
		ItemLink newItem = new ItemLink(fromIndex, toIndex);
		return newItem;
	}

	/**
	 * Write ItemLink to ObjectOutputStream 
	 */
	void write(ObjectOutputStream out) throws IOException
	{
		out.writeInt(fromIndex);
		out.writeInt(toIndex);
		out.writeDouble(ratio);
	}

	boolean matches(ListItem toMatch)
	{
		// A link with -1 at either end never matches. Otherwise only the from id is compared with
		// the item's id.
		if (fromIndex == -1 || toIndex == -1)
		{
			return false;
		}
		if (toMatch == null || toMatch.getId() != fromIndex)
		{
			return false;
		}
		return true;
	}

	public int getFromIndex()
	{
		return fromIndex;
	}

	public void setFromIndex(int fromIndex)
	{
		this.fromIndex = fromIndex;
	}

	public ListItem resolveFrom(Category3 list)
	{
		return list.getRecipeById(fromIndex);
	}

	public int getToIndex()
	{
		return toIndex;
	}

	public void setToIndex(int toIndex)
	{
		this.toIndex = toIndex;
	}

	public ListItem resolveTo(Category3 list)
	{
		return list.getRecipeById(toIndex);
	}

}
