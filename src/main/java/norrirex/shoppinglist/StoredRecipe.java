/*
 * Serializable snapshot of a Category holding its name, detail, count as servings and one
 * RecipeSource per Recipe element. restore rebuilds a Category by parsing each source against
 * recipeCategories, while restoreEntries returns every parsed result in one flat Vector.
 */
package norrirex.shoppinglist;

import java.io.Serializable;
import java.util.Vector;

public class StoredRecipe implements Serializable {
    String name;
    String note;
    Vector entries;
    int servings;
    
    public StoredRecipe(Category category, boolean convertToShort) {
	name = category.getName();
	note = category.getDetail();
	servings = category.getCount();
	entries = new Vector();

	for (int j=0; j<category.size(); j++) {
	    Recipe recipe = (Recipe)category.elementAt(j);
	    entries.add(RecipeSource.create(recipe, convertToShort));
	}
    }

    public Category restore(Category3 recipeCategories) throws Exception {
	Category category = new Category(name, note, servings);
	
	for (int i=0; i<entries.size(); i++) {
	    category.add(((RecipeSource)entries.elementAt(i)).parse(recipeCategories));
	}
	
	return category;
    }


    /**
     * Unlike restore, uses parseAll and adds all of each source's results, and keeps no name, note
     * or servings.
     */
    public Vector restoreEntries(Category3 recipeCategories) throws Exception {
	Vector results = new Vector();

	for (int i=0; i<entries.size(); i++) {
	    results.addAll(((RecipeSource)entries.elementAt(i)).parseAll(recipeCategories));
	}
	
	return results;
    }

}
