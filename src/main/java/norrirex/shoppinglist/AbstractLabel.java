/*
 * Base for classes that produce a label string from a stored NutritionScript.
 */
package norrirex.shoppinglist;

public abstract class AbstractLabel
{
	NutritionScript source;

	public AbstractLabel(NutritionScript source)
	{
		this.source=source;
	}

	public abstract String getLabel();
}
