package norrirex.shoppinglist;

import java.io.IOException;

/**
 * A version of Recipe that never loads its contents
 */

public class StubRecipe extends Recipe {
	public void ensureLoaded(boolean forceLoad)
	throws IOException {
	}
}
