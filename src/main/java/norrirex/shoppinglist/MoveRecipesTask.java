/*
 * Task that, one index at a time, imports a recipe into another recipe list and then removes it
 * from the panel's cookbook. A recipe leaves the cookbook only after its import returned without
 * throwing.
 */
package norrirex.shoppinglist;

import java.io.IOException;

class MoveRecipesTask extends IndexedTask {
  private final Recipe[] recipes;
  
  private final RecipeList recipeList;
  
  private final CookbookPanel cookbookPanel;
  
  MoveRecipesTask(CookbookPanel cookbookPanel, int recipeCount, Recipe[] recipes, RecipeList recipeList) throws ListException, IOException {
    super(recipeCount);
    this.cookbookPanel = cookbookPanel;
    this.recipes = recipes;
    this.recipeList = recipeList;
  }
  
  public String getStatus() {
    // Null while lastMatch is -1, that is, before any recipe was matched.
    return (this.lastMatch != -1) ? this.recipes[this.lastMatch].getName() : null;
  }
  
  public boolean matchAt(int index) throws Exception {
    Recipe recipe = this.recipes[index];
    // Importing comes first, so a failing import leaves the recipe in the cookbook.
    this.recipeList.importRecipe(recipe.openInputStream(), false);
    Recipe[] selectedRecipes = { recipe };
    this.cookbookPanel.getCookbook().removeRecipesAndSave(selectedRecipes, false);
    return true;
  }
}
