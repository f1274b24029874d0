package norrirex.shoppinglist;

import java.io.Reader;

/**
 * Reads the recipes of a Shop'NCook (mx2 XML) text into the given category.
 */
public class RecipeParser extends CookbookParser {

	public RecipeParser(Category3 owner, Reader in) throws Exception {
		super(owner, in, owner.getLocale());
	}
}
