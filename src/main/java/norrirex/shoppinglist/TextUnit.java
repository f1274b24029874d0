/*
 * Unit whose name and symbol are both the raw matched text. It is never plural, and its scale is 0
 * without a condition but 1 with one, so conditioned formatting leaves numbers unscaled.
 */
package norrirex.shoppinglist;

import java.util.Locale;

public class TextUnit extends Unit {
	String value;
	
	public TextUnit(Locale locale, Matcher2 m) {
		super(locale);
		value = m.getMatchedText();
	}

	public String getSymbol() {
		return value;
	}

	public String getUnitName() {
		return value;
	}

	public float getScale() {
		return 0;
	}

	public boolean isPlural(int unitCondition) {
		return false;
	}

	public String getUnitName(int unitCondition) {
		return getUnitName();
	}

	public double getScale(int unitCondition) {
		return 1;
	}
}
