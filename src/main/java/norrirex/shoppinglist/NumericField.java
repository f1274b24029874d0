/*
 * Number literal in a nutrition script expression; evaluate returns the value parsed from the
 * token, or 0.0 when the token is not a number.
 */
package norrirex.shoppinglist;

public class NumericField extends Expression {
	double value;

	public NumericField(NutritionScript script, String token) {
		super(script);
		try {
			value = Double.parseDouble(token);
		}
		catch(NumberFormatException ex) {
			ex.printStackTrace();
			value = 0.0;
		}
	}

	public double evaluate() {
		return value;
	}
	
	public String toString() {
		return String.valueOf(value);
	}
}
