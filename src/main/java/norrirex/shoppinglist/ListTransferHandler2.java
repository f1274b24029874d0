/*
 * Transfer handler for an ItemList backed by a RecipeList. On export it takes the selected recipes
 * and offers them both as recipes and as recipe sources. On import it accepts only the recipe
 * flavor and passes the dropped objects to the RecipeList. Export ignores the action, so every
 * action gets the same data and flavors.
 */
package norrirex.shoppinglist;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Drags the selected recipes out of an ItemList; dropped recipes are
 * saved into the list's RecipeList.
 */
public class ListTransferHandler2 extends ListTransferHandler {
	private RecipeList model;
	private ItemList list;

	public ListTransferHandler2(RecipeList model, ItemList list, boolean dragEnabled,
			boolean disabled, int defaultActions) {
		super(disabled, defaultActions);
		this.model = model;
		this.list = list;
	}

	protected boolean importItems(JComponent comp, Object[] data) throws IOException, Exception {
		// The dropped objects are copied into a new Vector for updateRecipes; the method always
		// reports success and leaves failures to the exceptions.
		model.updateRecipes(new Vector(Arrays.asList(data)));
		return true;
	}

	/**
	 * Returns the recipes and their sources as two arrays, in the same order as the flavors of
	 * getTransferFlavors. Each source is made from its recipe with true as the second argument.
	 */
	protected Object[] getTransferObjects(JComponent c) {
		Recipe[] recipes = model.getRecipesAt(list.getSelectedIndices());
		RecipeSource[] sources = new RecipeSource[recipes.length];
		for (int i = 0; i < recipes.length; i++)
			sources[i] = RecipeSource.create(recipes[i], true);
		return new Object[] {recipes, sources};
	}

	protected Object[] getTransferObjectsForAction(JComponent c, int action) {
		return getTransferObjects(c);
	}

	protected DataFlavor[] getTransferFlavors(JComponent c) {
		return new DataFlavor[] {ShoppingList.recipeFlavor, ShoppingList.itemFlavor};
	}

	protected DataFlavor[] getTransferFlavorsForAction(JComponent c, int action) {
		return getTransferFlavors(c);
	}

	protected DataFlavor[] getImportFlavors(JComponent c) {
		return new DataFlavor[] {ShoppingList.recipeFlavor};
	}
}
