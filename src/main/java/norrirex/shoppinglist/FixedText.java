/*
 * Quantity that shows one fixed string as its format, symbol and unit name for any value or
 * condition; its value and scale are both zero.
 */
package norrirex.shoppinglist;

public class FixedText extends Quantity {
	String text;
	
	public FixedText(String text) {
		this.text = text;
	}
	
	public String format(double value, int unitCondition) {
		return text;
	}

	public float getScale() {
		return 0;
	}

	public double getValue() {
		return 0;
	}

	public String getSymbol() {
		return text;
	}

	public String getUnitName() {
		return text;
	}

}
