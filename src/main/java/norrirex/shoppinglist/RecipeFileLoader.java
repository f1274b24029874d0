/*
 * Turns each scanned file into a read-only Recipe tied to the owner and appends it to the owner's
 * recipe list; getStatus reports the name of the most recently added recipe, or null before any is
 * added.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.IOException;

class RecipeFileLoader
extends FileScanTask{
	private final RecipeList owner;

	RecipeFileLoader(RecipeList fileScanner,File[] tokenFiles){
		super(tokenFiles);
		this.owner=fileScanner;
	}

	public String getStatus(){
		return((owner.recipes.size()>0)?((Recipe)owner.recipes.get(owner.recipes.size()-1)).getName():null);
	}

	public boolean processFile(int index){
		Recipe recipe=new Recipe(owner.profile,ShoppingList.getDefaultLocale(),"???",
				files[index],"",0,"",(int[])null,null,null,"","",0.0);
		recipe.setRecipeList(owner);
		String origRegistered=ShoppingList.getPreference("isRegistered");
		// The preference is forced to "true" only around the load call and put back afterwards, so
		// load sees it set whatever the user's value is.
		ShoppingList.setPreference("isRegistered","true");
		try{
			recipe.load(true);
		}
		catch(IOException e){
			e.printStackTrace();
		}
		ShoppingList.setPreference("isRegistered",origRegistered);
		recipe.setReadOnly(true);
		recipe.getIngredientIds(true);
		recipe.getItemCosts();
		recipe.getFlags();
		recipe.updateTotalCost();
		owner.recipes.add(recipe);
		recipe.reset();
		return(true);
	}
}
