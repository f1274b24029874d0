/*
 * Evaluates to the named script variable's label parsed as a double, and an unparsable label gives
 * 0. toString shows the name and current value, for example "carbs = 12.0".
 */
package norrirex.shoppinglist;

public class Variable extends Expression {

  String expression;
  
  public Variable (NutritionScript source, String expression) {
    super(source);
    this.expression=expression;
  }

  public double evaluate() {
    try {
      return Double.parseDouble(context.getVariable(expression).getLabel());
    } catch(NumberFormatException e) {
      return 0;
    }
  }

  public String toString() {
  	return new StringBuffer().append(expression).append(" = ").append(String.valueOf(evaluate())).toString();
  }
  
}
