package norrirex.shoppinglist;

import java.util.Vector;

/**
 * The source of a read-only recipe (a heading): only its title is kept.
 */
public class ReadOnlyRecipeSource extends RecipeSource {

	public ReadOnlyRecipeSource(ReadOnlyRecipe recipe) {
		super(recipe, false);
	}

	public Recipe parse(Category3 parent) {
		return new ReadOnlyRecipe(title);
	}

	public Recipe parseScaled(Category3 parent, int newServings) {
		return new ReadOnlyRecipe(title);
	}

	public Vector parseAll(Category3 parent) {
		return new Vector();
	}
}
