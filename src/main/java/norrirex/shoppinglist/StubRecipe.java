package norrirex.shoppinglist;

import java.io.IOException;

/**
 * A version of Recipe that never loads its contents
 */

public class StubRecipe extends Recipe {
	public StubRecipe() {
		super(null, ShoppingList.getDefaultLocale(), "", null, "", 0, "", (int[]) null, null, null, "", "", 0.0);
	}

	/**
	 * Does nothing, so the recipe keeps only what its constructor set.
	 */
	public void load(boolean forceLoad)
	throws IOException {
	}
}
