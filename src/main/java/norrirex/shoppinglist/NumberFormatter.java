/*
 * Picks a formatter for a parsed quantity: ranges when "rangeQualifier" is present, qualified
 * quantities for "quantityPreQualifier", otherwise the factory applied to "quant". format calls
 * formatNumber with display false.
 */
package norrirex.shoppinglist;

import java.util.Locale;

public abstract class NumberFormatter extends Quantity {

	public static NumberFormatter create(Locale locale, Matcher2 m) {

		if (m.hasDescendant("rangeQualifier"))
			return new RangeFormatter(locale, m);
		else if (m.hasDescendant("quantityPreQualifier"))
			return new QuantityFormatter(locale, m);
		else
			return AbstractQuantity.create2(locale, m.findDescendant("quant"));
	}

	public float getScale() {
		return 0;
	}

	public String format(double value, int precision) {
		return formatNumber(value, precision, false);
	}

	// abstract methods

	public abstract String formatNumber(double value, int precision, boolean display);
}
