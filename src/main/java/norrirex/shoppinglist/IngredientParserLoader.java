/*
 * Builds the ingredient-line grammar for one locale on top of the named-matcher registry inherited
 * from PatternFactory. The constructor first runs buildParsers. That registers the word-shape
 * alternatives word2, word3 and word4, plus one WordMatcher per vocabulary. Each vocabulary is
 * read from the locale's resource bundle through UnitTable, then trimmed, lowercased and sorted;
 * base ingredient names come from the locale's template keys instead. Only after that does the
 * constructor locate the locale's recdef rule file and pass it to loadRules. The locale field is
 * read by buildParsers, so it is assigned before that call.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class IngredientParserLoader extends PatternFactory {
	private Locale locale;
	/**
	 * Base name of the rule file; the constructor appends an underscore, the supported locale's
	 * string form and ".txt".
	 */
	private static String resourceName = "recdef";
	
	public IngredientParserLoader(Locale locale) throws IOException, ParseException {
		this.locale = locale;
		
		buildParsers();
		
		// The file name uses findSupportedLocale(locale), not the raw locale that the bundle
		// lookups use; for a supported locale whose string form is en_US the lookup is
		// Resources/recdef_en_US.txt on the system class path, and getSystemResource yields null
		// when nothing is found there.
		URL source = ClassLoader.
			getSystemResource("Resources/" + resourceName + "_" + ShoppingList.findSupportedLocale(locale).toString() + ".txt");
		
		super.loadRules(source);
	}
	
	/**
	 * Every vocabulary goes through the same steps: fetch a bundle string, split it, trim and
	 * lowercase each term, sort, then define a WordMatcher under the same name it is given
	 * internally. Each matcher also receives one of the word matchers registered here (word,
	 * word2, word3 or word4) and the same getRepeated("s", 0, 32000, 2) matcher, plus two integers
	 * that vary by vocabulary.
	 */
	private void buildParsers() throws ParseException {
		String[] terms;
		List words;
		
		// Abbreviated word: a run of letters followed by a point
		Vector args = new Vector();
		// Registered before the plain word alternative, so word2 lists the abbreviated form first.
		args.add(getRepeated("w", 1, 32000, 2));
		args.add(new CharClassToken("point", '.', '.'));
		addAlternative("word2", new SequenceMatcher("abbrevWord", args));
		
		// A simple word -->word2
		addAlternative("word2", get("word"));
		
		/* Now we get into the grammar */

		// Base ingredient names, from the template of this locale
		ArrayList matchList = Collections.list(ShoppingList.getTemplateForLocale(locale).keys());
		// Template keys are sorted as they are, without the trim and lowercase that the bundle
		// lists get below; because the list is raw, sorting needs the keys to be mutually
		// comparable or it throws ClassCastException.
		Collections.sort(matchList);

		define("baseIngr", new WordMatcher("baseIngr", matchList, get("word"),
								 getRepeated("s", 0, 32000, 2),
								 10, 0));
	
		// preparationInstructionStart 
		terms = UiUtil.splitOn(UnitTable.getBundleString(locale, 
										"ingredientParseStartPreparationInstructions"),
							   ',');
		for (int c = 0; c < terms.length; c++) {
			terms[c] = terms[c].trim().toLowerCase();
		}
		words = Arrays.asList(terms);
		// Arrays.asList gives a fixed-size view backed by terms, so sorting the list reorders the
		// array itself; each vocabulary fetches a fresh terms array, so no earlier list is
		// disturbed.
		Collections.sort(words); 
		define("prepInstStart", new WordMatcher("prepInstStart", words, get("word"),
										   getRepeated("s", 0, 32000, 2), 
										   2, 0));
		
		// preparationInstructionEnd
		terms = UiUtil.splitOn(UnitTable.
							   getBundleString(locale, 
											   "ingredientParseEndPreparationInstructions"), 
							   ',');
		for (int c = 0; c < terms.length; c++) {
			terms[c] = terms[c].trim().toLowerCase();
		}
		words = Arrays.asList(terms);
		Collections.sort(words);
		define("prepInstEnd", new WordMatcher("prepInstEnd", words, get("word"),
								    getRepeated("s", 0, 32000, 2),
								    3, 0));

		// Ingredient variation start
		terms = UiUtil.splitOn(UnitTable.
							   getBundleString(locale, "ingredientParseStartVariations"),
							   ',');
		for (int c = 0; c < terms.length; c++) {
			terms[c] = terms[c].trim().toLowerCase();
		}
		words = Arrays.asList(terms);
		Collections.sort(words);
		define("comVarStart", new WordMatcher("comVarStart", words, get("word"),
									getRepeated("s", 0, 32000, 2),
									2, 0));

		// Ingredient variation end
		terms = UiUtil.splitOn(UnitTable.getBundleString(locale, 
										"ingredientParseEndVariations"), 
							   ',');
		for (int c = 0; c < terms.length; c++) {
			terms[c] = terms[c].trim().toLowerCase();
		}
		words = Arrays.asList(terms);
		Collections.sort(words);
		define("comVarEnd", new WordMatcher("comVarEnd", words, get("word"),
								  getRepeated("s", 0, 32000, 2),
								  3, 0));

		// Special characters allowed in units: # and %
		//
		CharClassToken unitSpecialChars = 
			new CharClassToken("unitSpecialChars", '#', '#');
		// Starts from '#' and is extended with '%', giving the two unit symbols.
		unitSpecialChars.addChar('%');
  			
		// word4 -> word2 | # | %
		addAlternative("word4", get("word2"));
		// word4 has to be complete before baseUnit fetches it with get("word4") below.
		addAlternative("word4", unitSpecialChars);
	
		// Unit
		terms = UiUtil.splitOn(UnitTable.getBundleString(locale, 
									 "unitList"), ','); 
		for (int c = 0; c < terms.length; c++) {
			terms[c] = terms[c].trim().toLowerCase();
		}
		List units = Arrays.asList(terms);
		Collections.sort(units);
		define("baseUnit", new WordMatcher("baseUnit", units, get("word4"),
							   getRepeated("s", 0, 32000, 2),
							   3, 0));

		// Allowed punctuation grouping characters:
		//   - dash
		//   + plus
		//   & ampersand
		//   / slash
		//   , comma
		//   * asterisk
		//
		CharClassToken plusChars = new CharClassToken("plusChars", '-', '-'); 
		// Six characters in total: '-' from the constructor plus the five added here.
		plusChars.addChar('+');  
		plusChars.addChar('&');      
		plusChars.addChar('/');      
		plusChars.addChar(','); 
		plusChars.addChar('*');  
		
		// word3 -> word2 | plusChar
		addAlternative("word3", get("word2"));
		addAlternative("word3", plusChars);
	
		// quantity range terms (e.g., between, from)
 		terms = UiUtil.splitOn(UnitTable.
							   getBundleString(locale, "quantityTerms"), 
							   ',');
		for (int c = 0; c < terms.length; c++) {
			terms[c] = terms[c].trim().toLowerCase();
		}
		words = Arrays.asList(terms);
		Collections.sort(words);		
		// From here on the trailing arguments are 2, 1, unlike the 2, 0 or 3, 0 used for the
		// preparation and variation lists and the 10, 0 used for ingredient names.
		define("quantityTerm", new WordMatcher("quantityTerm", words,
									 get("word2"), 
									 getRepeated("s", 0, 32000, 2),
									 2, 1));

		// quantity number words
		//
		terms = UiUtil.splitOn(UnitTable.getBundleString(locale, "wordNumberNames"), 
							   ',');
		for (int c = 0; c < terms.length; c++) {
			terms[c] = terms[c].trim().toLowerCase();
		}
		words = Arrays.asList(terms);
		Collections.sort(words);		
		define("wordNumber", new WordMatcher("wordNumber", words,
									 get("word2"), 
									 getRepeated("s", 0, 32000, 2),
									 2, 1));
	
		// Quantity pre-qualifiers
		terms = UiUtil.splitOn(UnitTable.
							   getBundleString(locale, "quantityPreQualifiers"), ',');
		for (int c = 0; c < terms.length; c++) {
			terms[c] = terms[c].trim().toLowerCase();
		}
		words = Arrays.asList(terms);
		Collections.sort(words);
		define("quantityPreQualifier", new WordMatcher("quantityPreQualifier", words,
											 get("word2"), getRepeated("s", 0, 32000, 2),
											 2, 1));

		// Range qualifiers
		terms = UiUtil.splitOn(UnitTable.
							   getBundleString(locale, "rangeQualifiers"), ',');
		for (int c = 0; c < terms.length; c++) {
			terms[c] = terms[c].trim().toLowerCase();
		}
		words = Arrays.asList(terms);
		Collections.sort(words);		
		// Range qualifiers and the add, subtract and alternative qualifiers match on word3, so one
		// of the plusChars characters such as '-', '/' or '&' can stand as a term; the other
		// vocabularies use word2 or word4.
		define("rangeQualifier", new WordMatcher("rangeQualifier", words,
									   get("word3"), getRepeated("s", 0, 32000, 2),
									   2, 1));

		// Unit pre-qualifiers
		terms =
			UiUtil.splitOn(UnitTable.
						   getBundleString(locale, "unitPreQualifiers"), ',');
		for (int c = 0; c < terms.length; c++) {
			terms[c] = terms[c].trim().toLowerCase();
		}
		words = Arrays.asList(terms);
		Collections.sort(words);		
		define("unitPreQualifier", new WordMatcher("unitPreQualifier", words,
										 get("word2"),
										    getRepeated("s", 0, 32000, 2),
										    2, 1));

		// Unit post-qualifiers
		terms =
			UiUtil.splitOn(UnitTable.
						   getBundleString(locale, "unitPostQualifiers"), ',');
		for (int c = 0; c < terms.length; c++) {
			terms[c] = terms[c].trim().toLowerCase();
		}
		words = Arrays.asList(terms);
		Collections.sort(words);
		define("unitPostQualifier", new WordMatcher("unitPostQualifier", words,
										       get("word2"),
										       getRepeated("s", 0, 32000, 2),
										       2, 1));
		
		// Unit add qualifiers
		terms =
			UiUtil.splitOn(UnitTable.
						   getBundleString(locale, "unitAddQualifiers"), '|');
		// The add, subtract and alternative qualifier lists and the ignored end terms are split on
		// '|' rather than the ',' used elsewhere.
		for (int c = 0; c < terms.length; c++) {
			terms[c] = terms[c].trim().toLowerCase();
		}
		words = Arrays.asList(terms);
		Collections.sort(words);		
		define("unitAddQualifier", new WordMatcher("unitAddQualifier", words,
										 get("word3"),
										 getRepeated("s", 0, 32000, 2),
										 2, 1));

		// Unit subtract qualifiers
		terms =
			UiUtil.splitOn(UnitTable.
						   getBundleString(locale, "unitSubstractQualifiers"), '|');
		for (int c = 0; c < terms.length; c++) {
			terms[c] = terms[c].trim().toLowerCase();
		}
		words = Arrays.asList(terms);
		Collections.sort(words);
		define("unitSubstractQualifier", new WordMatcher("unitSubstractQualifier", words,
										 get("word3"),
										 getRepeated("s", 0, 32000, 2),
										 2, 1));

		// Unit alternative qualifiers
		terms =
			UiUtil.splitOn(UnitTable.
						   getBundleString(locale, "unitAlternativeQualifiers"), '|');
		for (int c = 0; c < terms.length; c++) {
			terms[c] = terms[c].trim().toLowerCase();
		}
		words = Arrays.asList(terms);
		Collections.sort(words);
		define("unitAlternativeQualifier", new WordMatcher("unitAlternativeQualifier", words,
										 get("word3"),
										 getRepeated("s", 0, 32000, 2),
										 2, 1));

		// Eaches
		terms = UiUtil.
			splitOn(UnitTable.
					getBundleString(locale, "eachQualifiers"), ',');
		for (int c = 0; c < terms.length; c++) {
			terms[c] = terms[c].trim().toLowerCase();
		}
		words = Arrays.asList(terms);
		Collections.sort(words);		
		define("eachQualifier", new WordMatcher("eachQualifier", words,
									   get("word2"), getRepeated("s", 0, 32000, 2),
									   2, 1));
		
		// ignored end terms plus the choice terminator
		//
		String [] ignoredEndTerms = UiUtil.
			splitOn(UnitTable.
					getBundleString(locale, "ingredientParseEndIgnoredTerm"), '|');
	
		// One slot longer than the split result to hold the choice terminator; with three ignored
		// terms, indices 0 to 2 hold them and index 3 holds the choice term.
		String [] ignoredEndTermsWithChoice = new String[ignoredEndTerms.length + 1];
		for (int c = 0; c < ignoredEndTerms.length; c++) {
			ignoredEndTermsWithChoice[c] = ignoredEndTerms[c].trim().toLowerCase();
		}
		// The choice term is trimmed and lowercased like the others, and the sort below moves it
		// to its alphabetical place, so it does not stay last.
		ignoredEndTermsWithChoice[ignoredEndTermsWithChoice.length - 1] = 
			UnitTable.getBundleString(locale, "ingredientParseEndChoiceTerm").trim().toLowerCase();

		List endList = Arrays.asList(ignoredEndTermsWithChoice);
		Collections.sort(endList);
		// The only matcher built with 1, 1; like the qualifier lists above it, it matches on
		// word3.
		define("ignoredEndTerm", new WordMatcher("ignoredEndTerm", endList,
									   get("word3"),
									   getRepeated("s", 0, 32000, 2),
									   1, 1));
	}	
}
