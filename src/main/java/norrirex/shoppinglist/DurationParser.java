/*
 * Converts a typed duration into a number of hours. parseDuration sets up a WordTokenizer and
 * passes it to readDuration. readDuration reads one number and the token after it, turns the pair
 * into hours, and calls itself to add the rest of the input. Unit words are matched, ignoring
 * case, against comma-separated lists from ShoppingList.getLocalizedString. A number with no unit
 * counts as minutes, and two numbers in a row count as hours and minutes.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.text.ParseException;

public class DurationParser {
	// Parses a String expressing a duration. If the duration
	// cannot be parsed, throws a ParseException.
	// The returned duration will be expressed in hours.
	
	private static boolean isInIndicatorList(String str, String indList) {
		// Both the candidate and each list entry are lowercased before comparing, so "H" matches a
		// list entry "h".
		String[] yearInds = UiUtil.splitOn(indList, ',');
		for(int i=0; i<yearInds.length; i++) {
			if (str.toLowerCase().equals(yearInds[i].toLowerCase())) return true;
		}
		return false;
	}
	
	/**
	 * Used only on token2: token1 always comes from an int cast and so always passes.
	 */
	private static boolean isInteger(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * Non-numeric text gives 0 instead of an exception, but readDuration calls this only after
	 * isInteger has accepted the text.
	 */
	private static int parseIntOrZero(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	public static boolean isYearIndicator(String s) {
		return isInIndicatorList(s, ShoppingList.getLocalizedString("yearIndicators"));
	}
	
	public static boolean isMonthIndicator(String s) {
		return isInIndicatorList(s, ShoppingList.getLocalizedString("monthIndicators"));
	}
	
	public static boolean isWeekIndicator(String s) {
		return isInIndicatorList(s, ShoppingList.getLocalizedString("weekIndicators"));
	}
	
	public static boolean isDayIndicator(String s) {
		return isInIndicatorList(s, ShoppingList.getLocalizedString("dayIndicators"));
	}
	
	public static boolean isHourIndicator(String s) {
		return isInIndicatorList(s, ShoppingList.getLocalizedString("hourIndicators"));
	}
	
	public static boolean isMinuteIndicator(String s) {
		return isInIndicatorList(s, ShoppingList.getLocalizedString("minuteIndicators"));
	}
	
	public static boolean isSecondIndicator(String s) {
		return isInIndicatorList(s, ShoppingList.getLocalizedString("secondIndicators"));
	}
	
	public static float parseDuration(String expr) throws ParseException {
		WordTokenizer stok = new WordTokenizer(expr);
		// '.' loses its numeric role and becomes a word character, so a unit such as "min." is
		// read as one word. '-' comes back as a single-character token instead of a sign. ':'
		// separates like a space, so "1:30" yields the two numbers 1 and 30.
		stok.ordinaryChar('.');
		stok.ordinaryChar('-');
		stok.wordChars('.', '.');
		stok.whitespaceChars(':', ':');
		
		try {
			return readDuration(stok);
		} catch (IOException e) {
			// Any IOException from the tokenizer is reported as a ParseException at offset 0.
			throw new ParseException("IOException while parsing...", 0);
		}
	}
	
	
	/**
	 * Returns 0 as soon as the first token is not a number, which includes end of input. A leading
	 * or trailing word therefore ends parsing without an error. Example: "2 h 30 min" gives 2,
	 * then the recursive call gives 30/60 = 0.5, then end of input gives 0, for a total of 2.5.
	 * The int cast drops any fractional part of a number.
	 */
	public static float readDuration(StreamTokenizer stok) throws ParseException, IOException {
		float result = 0.0f;
		
		String token1 = "";
		String token2 = "";

			if (stok.nextToken() == StreamTokenizer.TT_NUMBER) {
				token1 = String.valueOf((int) stok.nval);
				
				// If the next token is neither a number nor a word (for example end of input or
				// '-'), token2 stays "" and the bare-number rule below applies.
				if (stok.nextToken() == StreamTokenizer.TT_NUMBER) {
					token2 = String.valueOf((int) stok.nval);
				} else if (stok.ttype == StreamTokenizer.TT_WORD) {
					token2 = stok.sval;
				}

				if (isInteger(token1) && isInteger(token2)) {
					// Two numbers in a row (':' is treated as whitespace) are
					// read as hours and minutes; nothing may follow them.
					result = parseIntOrZero(token1) + parseIntOrZero(token2)/60.0f;
					if (stok.nextToken() != StreamTokenizer.TT_EOF) {
						throw new ParseException("Error parsing " + token1 + ", " + token2, 0);
					}
				} else if  (isInteger(token1) && isYearIndicator(token2)) {
					// A year counts as 365 days and a month as 30 days, each day being 24 hours.
					result = parseIntOrZero(token1) * 24.0f * 365.0f;
				} else if  (isInteger(token1) && isMonthIndicator(token2)) {
					result = parseIntOrZero(token1) * 24.0f * 30.0f;
				} else if  (isInteger(token1) && isWeekIndicator(token2)) {
					result = parseIntOrZero(token1) * 24.0f * 7.0f;
				} else if  (isInteger(token1) && isDayIndicator(token2)) {
					result = parseIntOrZero(token1) * 24.0f;
				} else if  (isInteger(token1) && isHourIndicator(token2)) {
					result = parseIntOrZero(token1);
				} else if  (isInteger(token1) && isMinuteIndicator(token2)) {
					result = parseIntOrZero(token1) / 60.0f;
				} else if  (isInteger(token1) && isSecondIndicator(token2)) {
					result = parseIntOrZero(token1) / 60.0f / 60.0f;
				} else if (isInteger(token1) && token2.equals("")) {
					// A number with no unit is taken as minutes: "45" gives 0.75 hours.
					result = parseIntOrZero(token1) / 60.0f;
				} else {
					// A word that is in none of the indicator lists, such as "2 xyz", is rejected.
					throw new ParseException("Error parsing " + token1 + ", " + token2, 0);
				}
				
				// Each number-plus-unit pair is added to the sum of whatever follows it.
				result += readDuration(stok);
			
			}
			return result;
	}
	
}
