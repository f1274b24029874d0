/*
 * Label whose text is the expression's result as converted by String.valueOf, recomputed on every
 * getLabel call.
 */
package norrirex.shoppinglist;

public class ValueText extends AbstractLabel {

	Expression expression;
	
	public ValueText(NutritionScript nutritionScript, Expression expression) {
		super(nutritionScript);
		this.expression = expression;
	}
	
	public String getLabel() {
		return String.valueOf(expression.evaluate());
	}
}
