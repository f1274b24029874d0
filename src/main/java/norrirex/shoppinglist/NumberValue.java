/*
 * Holds a plain number as both a value and text, with getUnitName returning the text. Built from a
 * double, the text is formatted for the locale; unparseable text yields value 0.
 */
package norrirex.shoppinglist;

import java.util.Locale;

public class NumberValue extends AbstractQuantity {

	double value;

	String text;

	public NumberValue(Locale locale, double value) {
		this.locale = locale;
		this.text = MeasureFormatter.formatDecimal(locale, value);
		this.value = value;
	}

	public NumberValue(Locale locale, String text) {
		this.locale = locale;
		try {
			this.value = Double.parseDouble(text);
		} catch (NumberFormatException exception) {
			this.value = 0;
		}
		this.text = text;
	}

	public double getValue() {
		return value;
	}

	public String getUnitName() {
		return text;
	}
}
