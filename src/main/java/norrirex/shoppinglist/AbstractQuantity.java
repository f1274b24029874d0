/*
 * Parsed numeric amount: create2 picks the number class from the rule names in the parse tree.
 * formatNumber returns the name text at scale 1, and otherwise formats the scaled value through
 * MeasureFormatter.
 */
package norrirex.shoppinglist;

import java.util.Locale;

public abstract class AbstractQuantity extends NumberFormatter {

	Locale locale;
	
	public static AbstractQuantity create2(Locale locale, Matcher2 m){
		if (m.hasDescendant("intFrac") || m.hasDescendant("fraction")){
			return new Fraction(locale, m);
		}else if (m.hasDescendant("wordNumber")){
			return new NumberWordParser(locale, m.getMatchedText());
		}else{
			String s = m.getMatchedText();
			// A decimal comma becomes a dot, so "1,5" reaches NumberValue as "1.5".
			return new NumberValue(locale, s.replace(',', '.'));
		}
	}
	
	public String formatNumber(double baseScale, int unitCondition, boolean onlyMetric )  {		
		String s;
		if (baseScale == 1){
			s = getUnitName();
		}else{
			s = MeasureFormatter.formatQuantity(locale, getValue()*baseScale, onlyMetric);
		}
		return s;
	}
	
	public String getSymbol(){return "";}
}
