package norrirex.shoppinglist;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Reads the quantity at the start of a line of text: a whole or decimal number,
 * a fraction (1/2, or a character such as \u00BD), a mixed number (2 1/2) or a
 * range of two of these (2-3). What follows the quantity is the remainder.
 */
public class QuantityParser {
	static final String vulgarFractions = "\u00BC\u00BD\u00BE\u2153\u2154\u2155";
	static final double[] vulgarValues = {1.0/4, 1.0/2, 3.0/4, 1.0/3, 2.0/3, 1.0/5};

	String text;
	int position;
	char decimalSeparator;
	double value;
	double upperValue;
	String quantityText;
	String upperText;
	boolean hasFraction;
	boolean invalid;
	String remainder;

	/**
	 * Parses the quantity at the start of the text.
	 * @param text the line to read
	 * @param locale the locale the numbers are written in
	 */
	public void parse2(String text, Locale locale) {
		this.text = text;
		position = 0;
		decimalSeparator = new DecimalFormatSymbols(locale).getDecimalSeparator();
		hasFraction = false;
		upperText = null;
		skipSpaces();
		int start = position;
		value = readNumber();
		invalid = position == start;
		quantityText = text.substring(start, position).trim();
		if (!invalid) {
			int end = position;
			skipSpaces();
			if (position < text.length() && text.charAt(position) == '-') {
				position++;
				skipSpaces();
				int upperStart = position;
				upperValue = readNumber();
				if (position > upperStart) {
					upperText = text.substring(upperStart, position).trim();
					end = position;
				}
			}
			position = end;
		} else {
			value = 0;
		}
		remainder = text.substring(position).trim();
	}

	private void skipSpaces() {
		while (position < text.length() && Character.isWhitespace(text.charAt(position))) position++;
	}

	private int readDigits() {
		int start = position;
		while (position < text.length() && Character.isDigit(text.charAt(position))) position++;
		return position - start;
	}

	private double vulgarValue() {
		if (position < text.length()) {
			int index = vulgarFractions.indexOf(text.charAt(position));
			if (index != -1) {
				position++;
				hasFraction = true;
				return vulgarValues[index];
			}
		}
		return -1;
	}

	/** Reads a number, mixed number or fraction; leaves the position unchanged when there is none. */
	private double readNumber() {
		int start = position;
		double fraction = vulgarValue();
		if (fraction >= 0) return fraction;
		if (readDigits() == 0) {
			position = start;
			return 0;
		}
		String digits = text.substring(start, position);
		// a fraction such as 1/2
		double ratio = readFraction(digits);
		if (ratio >= 0) return ratio;
		// a decimal number such as 1.5
		if (position + 1 < text.length() && text.charAt(position) == decimalSeparator
				&& Character.isDigit(text.charAt(position + 1))) {
			position++;
			int decimals = position;
			readDigits();
			return Double.parseDouble(digits + "." + text.substring(decimals, position));
		}
		double whole = Double.parseDouble(digits);
		int afterWhole = position;
		// a vulgar fraction written right after the whole part, as in 1\u00BD
		fraction = vulgarValue();
		if (fraction >= 0) return whole + fraction;
		// a mixed number such as 2 1/2
		skipSpaces();
		fraction = vulgarValue();
		if (fraction >= 0) return whole + fraction;
		int numeratorStart = position;
		if (readDigits() > 0) {
			ratio = readFraction(text.substring(numeratorStart, position));
			if (ratio >= 0) return whole + ratio;
		}
		position = afterWhole;
		return whole;
	}

	/** Reads "/denominator" after the given numerator; returns -1 and restores the position when absent. */
	private double readFraction(String numerator) {
		int slash = position;
		if (position < text.length() && text.charAt(position) == '/') {
			position++;
			int denominatorStart = position;
			if (readDigits() > 0) {
				int denominator = Integer.parseInt(text.substring(denominatorStart, position));
				if (denominator != 0) {
					hasFraction = true;
					return Integer.parseInt(numerator) / (double)denominator;
				}
			}
		}
		position = slash;
		return -1;
	}

	/** Returns the quantity read, the lower bound for a range, or 0 when there was none. */
	public double getValue() {
		return value;
	}

	/** Returns the text after the quantity, trimmed. */
	public String getRemainder() {
		return remainder;
	}

	/** Returns true when the text did not start with a quantity. */
	public boolean isInvalid() {
		return invalid;
	}

	/** Returns the quantity written for the given locale: fractions as read, decimals in the locale's form. */
	public String format2(Locale locale) {
		if (invalid) return "";
		String result = hasFraction ? quantityText : MeasureFormatter.formatDecimal(locale, value);
		if (upperText != null) {
			result = result + "-" + (hasFraction ? upperText : MeasureFormatter.formatDecimal(locale, upperValue));
		}
		return result;
	}
}
