/*
 * Turns a number written as a word into its value using two comma-separated lists from the
 * locale's bundle, names and values, matched by position. Each list is split and parsed once per
 * locale and then kept in a static Hashtable. The input is trimmed and lowercased before an exact
 * match, and a word not in the list gives 0.
 */
package norrirex.shoppinglist;

import java.util.Hashtable;
import java.util.Locale;

public class NumberWordParser extends AbstractQuantity {
	private static final Hashtable wordNamesCache = new Hashtable();
	private static final Hashtable wordValuesCache = new Hashtable();
	String word;
	double value;
	
	
	public NumberWordParser(Locale locale, String numberWord) {
		super();
		this.locale = locale;
		this.word = numberWord;
		String [] wordNames = getWordNames(locale);
		double [] values = getWordValues(locale);
		value = 0;
		boolean found = false;
		// Only the first matching name counts, and its value is taken from the same position in
		// the values list.
		for (int i=0; i<wordNames.length && !found; i++) {
			if (wordNames[i].equals((numberWord.trim()).toLowerCase())) {
				value = values[i];
				found = true;
			}
		}
	}
	
	public static String [] getWordNames(Locale locale) {
		if (!wordNamesCache.containsKey(locale)) {
			String wordNamesStr=UnitTable.getBundleString(locale, "wordNumberNames");
			String [] wordNames = UiUtil.splitOn(wordNamesStr, ',');
			wordNamesCache.put(locale, wordNames);
		}
		return (String[])wordNamesCache.get(locale);
	}
	
	public static double [] getWordValues(Locale locale) {
		if (!wordValuesCache.containsKey(locale)) {
			String wordValuesStr=UnitTable.getBundleString(locale, "wordNumberValues");
			String [] wordValuesTexts = UiUtil.splitOn(wordValuesStr, ',');
			double [] wordValues = new double[wordValuesTexts.length];
			for (int i=0; i<wordValues.length; i++) {
				// A value entry that is not a number throws NumberFormatException.
				wordValues[i] = Double.parseDouble(wordValuesTexts[i]);
			}
			wordValuesCache.put(locale, wordValues);
		}
		return (double[])wordValuesCache.get(locale);
	}
	
	public double getValue() {
		return value;
	}
	
	public String getUnitName() {
		// Gives back the word exactly as passed in, untrimmed and in its original case.
		return word;
	}
}
