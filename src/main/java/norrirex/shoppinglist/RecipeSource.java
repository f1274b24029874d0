package norrirex.shoppinglist;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Vector;

/**
 * Holds a recipe's formatted text and title, and parses the text back into recipes on request.
 */
public class RecipeSource
    implements Serializable
{
  /// The contents of this Source, in plain-text RecipeParser-parseable format.
  String output;

  /// The visible label of this Source, the recipe title.
  String title;

  /** Loads the recipe if needed and formats it. Use create() instead.
    @param loadNutritionInfo if true, format the recipe's sub-recipes instead of the recipe alone
    */
  protected RecipeSource(Recipe recipe, boolean loadNutritionInfo)
  {
      title = recipe.getName();
      // A recipe that fails to load is formatted in whatever state it has; the exception is only
      // printed.
      if (!recipe.isReady())
        {
          try { recipe.load(true); }
          catch (IOException e) { e.printStackTrace(); }
        }
      // With loadNutritionInfo, every recipe returned by collectAll() goes into the same output
      // text.
      if (loadNutritionInfo)
      {
        Vector subrecipes = recipe.collectAll();
	output = new RecipeFormatter
	  ((Recipe[]) subrecipes.toArray(new Recipe[0]), null,
	   true, RecipeFormatter.DEFAULT_FORMAT)
	  .format();
      }
      else
	output = new RecipeFormatter(new Recipe[] {recipe}, null, true,
                                     RecipeFormatter.DEFAULT_FORMAT)
	  .format();
  }

  /** 
   Must be called instead of constructor for creating a new instance. 
   A read-only recipe gets a ReadOnlyRecipeSource.

   @param loadNutritionInfo if true, format the recipe's sub-recipes instead of the recipe alone
   */
    
  public static RecipeSource create(Recipe recipe, boolean loadNutritionInfo)
  {
    // Read-only recipes skip this class's constructor, so loadNutritionInfo has no effect for
    // them.
    if (recipe instanceof ReadOnlyRecipe)
      return new ReadOnlyRecipeSource((ReadOnlyRecipe)recipe);
    else
      return new RecipeSource(recipe, loadNutritionInfo);
  }

  public String toString()
  {
    return title;
  }

  /** Parse the output text into a recipe and return it.
      @return the first parsed recipe
      */
  public Recipe parse(Category3 parent)
    throws Exception
  {        
      RecipeParser rp = new RecipeParser(parent, new StringReader(output));
      // Only the first recipe is returned. If the parser yields no recipes, get(0) throws.
      return (Recipe) rp.getResult().get(0);
  }
    
    public Recipe parseScaled(Category3 parent, int newServings)
	throws Exception
    {
	Recipe parsed = (Recipe) 
	    (new RecipeParser(parent, new StringReader(output))).getResult().get(0);
	// The parsed recipe is returned unscaled when either serving count is 0 or the counts are
	// equal.
	if (newServings == 0 || parsed.getServings() == 0 || newServings == parsed.getServings())
	    return parsed;
                
        return parsed.scaledCopy(parsed.getCategory(), false, 0, 
                                ShoppingList.getPreference("scaleRecipeText").equals("true"), newServings,
                                parsed.getScaleFactor(), false);        
    }
    
  public Vector parseAll(Category3 parent)
    throws Exception
  {
      
      RecipeParser rp = new RecipeParser(parent, new StringReader(output));
      Vector result = rp.getResult();
      // The first parsed recipe is dropped, so the result holds only the ones after it.
      result.remove(0);
      return result;
  }
}
