package norrirex.shoppinglist;

/** Callback receives a recipe.
 */
public interface Callback {
    /**
     * Receives one recipe per call and returns nothing to the caller.
     */
    void handle(Recipe recipe);
}
