/*
 * Base for expressions that evaluate to a double against the script given at construction.
 */
package norrirex.shoppinglist;

public abstract class Expression {

  NutritionScript context;
  
  public Expression (NutritionScript source) {
    this.context=source;
  }

  public abstract double evaluate();

}
