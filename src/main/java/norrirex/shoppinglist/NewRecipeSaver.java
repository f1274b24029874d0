/*
 * Registers each recipe handed to processItem with the owning list: it names a new file in the
 * owner's folder from the prefix, a freshly allocated id and the extension, adds the recipe to the
 * full and filtered lists, then saves it.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

class NewRecipeSaver
extends EnumerationIterator{
	Recipe savedRecipe;

	private final RecipeList owner;

	public NewRecipeSaver(RecipeList owner,Vector recipes){
		super(recipes.elements(),recipes.size());
		this.owner=owner;
		savedRecipe=null;
	}

	public boolean processItem(Object object)
	throws IOException, ListException{
		savedRecipe=(Recipe)object;
		File file=new File(owner.folder,(owner.filePrefix+owner.allocateRecipeId()+RecipeList.fileExtension));
		// A clash with an existing file aborts before the recipe is attached or added to either
		// list.
		if(file.exists())
		throw new IOException("File id already exists");
		savedRecipe.setRecipeList(owner);
		savedRecipe.setFile(file);
		savedRecipe.setLoaded(true);
		owner.recipes.add(savedRecipe);
		owner.filteredRecipes.add(savedRecipe);
		savedRecipe.save();
		return(true);
	}

	public Recipe getSavedRecipe(){
		return(savedRecipe);
	}
}
