/*
 * Parses a plain-text recipe export into Recipe objects, all during construction. After skipping
 * to the first header line, readRecipe reads one recipe at a time: a title, keyword lines,
 * ingredient lines that become ShoppingListItem entries or StringBuffer headings, then free-form
 * notes up to the next header, from which yield, contributor and preparation time are also picked
 * out. The per-recipe fields are shared between these private methods and reset for each recipe,
 * so they only work in this order on the one reader. getRecipes returns the result.
 */
package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Vector;

public class RecipeImporter {

	/**
	 * English rules with grouping off, so a quantity reads with a dot as decimal point whatever
	 * the user's locale, and a comma ends the number.
	 */
	private static final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);

	static {
		numberFormat.setGroupingUsed(false);
	}

	/**
	 * Words from the localized "nbPersonsPromptList" entry, split on commas; a yield ending in one
	 * of them sets servings.
	 */
	private String[] yieldUnits;

	BufferedReader reader;

	QuantityParser fractionParser;

	UnitParser ingredientParser;

	Vector recipes;

	Vector items;

	Recipe recipe;

	Category3 owner;

	Locale locale;

	String title;

	String keywords;

	String yieldText;

	String prepTime;

	String cookTime;

	String contributor;

	int servings;

	StringBuffer notes;

	public RecipeImporter(Category3 p_Owner, Reader p_Reader, Locale p_Locale) throws IOException {
		owner = p_Owner;
		locale = p_Locale;
		reader = new BufferedReader(p_Reader);
		fractionParser = new QuantityParser();
		ingredientParser = new UnitParser(locale);
		yieldUnits =
			UiUtil.splitOn(
					UnitTable.getBundleString(locale, "nbPersonsPromptList"),
					','
					);
		readAllRecipes();
	}

	/**
	 * The reader is closed on success and on IOException, which is rethrown; with no header line,
	 * recipes stays empty.
	 */
	private void readAllRecipes() throws IOException {
		recipes = new Vector();

		try {
			if (skipToHeader()) {
				while (readRecipe()) {
					recipes.add(recipe);
				}
			}
			reader.close();
		} catch (IOException e) {
			reader.close();
			throw e;
		}

	}

	/**
	 * Consumes lines up to and including the first header line, so the next read starts at the
	 * first recipe's title.
	 */
	private boolean skipToHeader() throws IOException {
		String line = reader.readLine();
		for ( ; line != null; ) {
			if (isHeaderLine(line)) {
				return true;
			} else {
				line = reader.readLine();
			}
		}
		return false;
	}

	private boolean isSeparatorLine(String p_line) {
		return (p_line.indexOf("- - - - - - - - -") > -1);
	}

	/**
	 * Returns false only when no non-blank line remains. Expected layout: title, an optional blank
	 * line, keyword lines ended by a blank line, an optional blank line, ingredients, then notes;
	 * if input ends before the ingredients, the recipe keeps only title and keywords.
	 */
	private boolean readRecipe() throws IOException {
		notes = new StringBuffer("");

		String line = readNonBlankLine();
		if (line == null) {
			return false;
		}
		title = line.trim();

		line = reader.readLine();
		if ((line != null) && (line.trim().equals(""))) {
			line = reader.readLine();
		}
		line = readCategories(line);
		// Reset per recipe because readNotes fills these only when the matching lines appear.
		servings = 0;
		prepTime = "";
		cookTime = "";
		yieldText = "";
		contributor = "";

		if ((line != null) && (line.trim().equals(""))) {
			line = reader.readLine();
		}
		if (line == null) {
			recipe =
				new Recipe(
						owner,
						locale,
						title,
						null,
						keywords,
						servings,
						yieldText,
						(int[]) null,
						null,
						null,
						prepTime,
						cookTime,
						0.0
				);
			return true;
		}
		recipe =
			new Recipe(
					owner,
					locale,
					title,
					null,
					keywords,
					servings,
					yieldText,
					(int[]) null,
					null,
					null,
					prepTime,
					cookTime,
					0.0
			);
		// Null means input ended inside the ingredients, so only the empty description is set and
		// yield and times stay at their defaults.
		line = readIngredients(line);
		if (line == null) {
			recipe.setDescription(notes.toString());
			return true;
		}
		readNotes(line);
		recipe.setDescription(notes.toString());
		recipe.setServings(servings);
		recipe.setQuantityText(yieldText);
		recipe.setNotes(contributor);
		recipe.setDuration(prepTime);
		recipe.setPortionSize(cookTime);
		return true;
	}

	/**
	 * A header starts, after trimming, with five '@' and also contains the exporter's name and
	 * "Export Format" anywhere on the line.
	 */
	private boolean isHeaderLine(String line) {
		int pos;

		if (line.trim().startsWith("@@@@@")) {
			pos = line.indexOf("Now You're Cooking!");
			if (pos > -1) {
				if (line.indexOf("Export Format") > -1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A lone "none" line means no keywords and returns the line after it. Otherwise each line up
	 * to the first blank one is split on commas and the trimmed parts joined with '|', e.g. "Main,
	 * Beef" then "Quick" gives "Main|Beef|Quick"; the blank line that ended the list is returned.
	 */
	private String readCategories(String p_Line) throws IOException {
		String line = p_Line;
		String[] keywordList;
		int i;
		if (line.trim().equals("none")) {
			keywords = "";
			line = reader.readLine();
			return line;
		}
		keywords = "";
		for ( ; !line.trim().equals(""); ) {
			keywordList = UiUtil.splitOn(line, ',');
			for (i = 0; i < keywordList.length; i++) {
				keywords = keywords + keywordList[i].trim() + "|";
			}
			line = reader.readLine();
		}
		if (keywords.length() > 0) {
			keywords = keywords.substring(0, keywords.length() - 1);
		}
		return line;
	}

	private boolean isYieldLine(String line) {
		return (line.trim().startsWith("Yield: "));
	}

	/**
	 * The text after "Yield: " always becomes yieldText; when it ends with one of the yield words,
	 * its leading number becomes servings, e.g. "4 servings" gives 4 if "servings" is listed, and
	 * text without a leading number gives 0.
	 */
	private void parseYield(String p_Line) {
		String line = p_Line.trim().substring("Yield: ".length());
		for (int i = 0; i < yieldUnits.length; i++) {
			if (line.toLowerCase().trim().endsWith(yieldUnits[i])) {
				try {
					servings = numberFormat.parse(line).intValue();
				} catch (ParseException e) {
					servings = 0;
				}
			}
		}
		yieldText = line;
	}

	/**
	 * Unlike the yield test, the line is not trimmed, so the label must start in the first column.
	 */
	private boolean isContributorLine(String line) {
		return (line.startsWith("Contributor:"));
	}

	private void parseContributor(String line) {
		contributor = line.substring("Contributor:".length()).trim();
	}

	private boolean isPrepTimeLine(String line) {
		return (line.startsWith("Preparation Time:"));
	}

	private void parsePrepTime(String line) {
		prepTime = line.substring("Preparation Time:".length()).trim();
	}

	/**
	 * Each readIngredientLine call consumes one entry plus its continuation lines and returns the
	 * next unread line; the loop ends at a blank line. Items are attached to the recipe on both
	 * exits, and null tells the caller input has ended.
	 */
	private String readIngredients(String p_Line) throws IOException {
		String line = p_Line;

		items = new Vector();
		for ( ; !line.trim().equals(""); ) {
			line = readIngredientLine(line);
			if (line == null) {
				recipe.setItems(items);
				return null;
			}
		}
		recipe.setItems(items);
		return line;
	}

	/**
	 * A line whose trimmed text starts with a number is split into quantity, unit and item; a line
	 * indented by seven spaces that is not a "----" heading becomes an item without quantity;
	 * anything else is a section heading.
	 */
	private String readIngredientLine(String p_Line) throws IOException {
		String line = "";
		String item = "";
		String quantity = "";
		String unit = "";
		String notes = "";

		try {
			// Only a probe: the result is discarded, and a ParseException here, for a line not
			// starting with a number, selects the fallback branch.
			numberFormat.parse(p_Line.trim());



			// The quantity is read with English rules but formatted for the import locale; the
			// unparsed rest goes to the unit parser.
			fractionParser.parse2(p_Line, Locale.ENGLISH);
			quantity = fractionParser.format2(locale);
			String remainder = fractionParser.getRemainder();
			ingredientParser.parse(remainder, new String[0]);
			unit = ingredientParser.getUnit();
			item = ingredientParser.getRemainder();
		} catch (ParseException e) {
			if (p_Line.startsWith("       ") && (!p_Line.trim().startsWith("----"))) {
			} else {
				// a section heading such as "---- Sauce ----" is kept as a text node
				line = p_Line.trim().substring(4);
				// Trailing dashes are cut as well, e.g. "---- Sauce ----" becomes " Sauce ----"
				// after the first cut, then "Sauce".
				if (line.endsWith("----")) {
					line = line.substring(0, line.length() - 4).trim();
				}
				String nextLine = reader.readLine();
				items.add(new StringBuffer(line));
				return nextLine;
			}
			quantity = "";
			unit = "";
			item = p_Line.trim();
		}
		line = reader.readLine();
		// indented lines starting with '-' continue the previous ingredient
		while ((line != null) && (!line.trim().equals("")) && (line.startsWith("       ")) && (line.trim().charAt(0) == '-') && (!line.trim().startsWith("----"))) {
			// E.g. item "flour" followed by "       -sifted" becomes "flour sifted".
			item += (" " + line.trim().substring(1));
			line = reader.readLine();
		}
		// Text after the first ';' is the preparation note, e.g. "onion; chopped" gives item
		// "onion" and note "chopped".
		if (item.indexOf(";") > -1) {
			notes = item.substring(item.indexOf(";") + 1).trim();
			item = item.substring(0, item.indexOf(";")).trim();
		} else {
			item = item.trim();
			notes = "";
		}
		ShoppingListItem newItem = new ShoppingListItem(recipe, null);
		// Raw text is the quantity alone, or quantity and unit joined by a space.
		if (unit.equals("")) {
			newItem.setRawText(quantity);
		} else {
			newItem.setRawText(quantity + " " + unit);
		}
		newItem.setDisplayName(item);
		newItem.setPreparation(notes);
		items.add(newItem);
		return line;
	}

	/**
	 * Collects lines into notes, turning separator lines into a line break and dropping
	 * nutrition-link lines; yield, contributor and preparation-time lines are kept in the notes
	 * and also parsed into their fields.
	 */
	private void readNotes(String p_Line) throws IOException {
		String line;

		if (!notes.toString().trim().equals("")) {
			notes.append("\n");
		}
		line = p_Line;
		if (line.trim().equals("")) {
			line = reader.readLine();
		}
		// Stops on the next header line, which is thereby consumed, so the following readRecipe
		// starts at that recipe's title.
		for ( ; (line != null) && (!isHeaderLine(line)); ) {
			if (isSeparatorLine(line)) {
				notes.append("\n");
			} else if (!line.trim().startsWith("NYC Nutrilink:")) {
				notes.append(line + "\n");
			}
			if (isYieldLine(line)) {
				parseYield(line);
			}
			if (isContributorLine(line)) {
				parseContributor(line);
			}
			if (isPrepTimeLine(line)) {
				parsePrepTime(line);
			}
			line = reader.readLine();
			// Export-marker and nutrition-link lines are skipped here, together with any blank
			// lines after them.
			for ( ; (line != null) && ((line.trim().startsWith("** Exported from Now You're Cooking!")) || (line.trim().startsWith("NYC Nutrilink:"))); line = readNonBlankLine()) {
			}
		}
	}

	/**
	 * Returns the next line with non-whitespace content, or null at end of input.
	 */
	private String readNonBlankLine() throws IOException {
		String line = reader.readLine();
		if (line == null) {
			return null;
		}
		while (line.trim().equals("")) {
			line = reader.readLine();
			if (line == null) {
				return null;
			}
		}
		return line;
	}

	/**
	 * Recipes in input order; empty when no header line was found.
	 */
	public Vector getRecipes() {
		return recipes;
	}
}
