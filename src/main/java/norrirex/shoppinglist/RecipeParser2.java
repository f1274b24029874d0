/*
 * Parses a text export of one or more recipes into Recipe objects, all inside the constructor,
 * closing the reader afterwards or on failure. Lines before the first export banner are skipped;
 * each recipe then has a title, header lines (categories, servings with preparation time, author,
 * other remarks), an ingredient table begun by a blank line or an "Amount" heading, and
 * instructions up to the next banner. readAll drives readRecipe, which leaves its result in
 * currentRecipe; the helpers share one BufferedReader and each returns the first line it read but
 * did not use, so the caller continues from there.
 */
package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Vector;

public class RecipeParser2 {
	Category3 sink;
	BufferedReader reader;
	Vector recipes;
	Vector ingredients;
	Recipe currentRecipe;
	String title;
	String categories;
	String subtitle;
	String prepTime;
	String comments;
	String author;
	int servings;
	StringBuffer remarks;
	QuantityParser ingredientParser = new QuantityParser();
	UnitParser quantityParser;
	Locale locale;
	private String[] categoryPrompts;
	private String[] nbPersonsPrompts;
	/**
	 * Grouping is off, so a comma ends a number: parsing "1,5 cups" yields 1.
	 */
	private static final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
	static {
		numberFormat.setGroupingUsed(false);
	}
			
	
	public RecipeParser2(Category3 sink, Reader reader, Locale locale) throws IOException {
		this.sink = sink;
		this.locale = locale;
		this.reader = new BufferedReader(reader);
		quantityParser = new UnitParser(locale);
		// Prompt lists are looked up for the locale and split at ','; they are matched against
		// lowercased lines to spot category and servings lines.
		categoryPrompts = UiUtil.splitOn(UnitTable.getBundleString(locale, "categoryPromptList"), ',');
		nbPersonsPrompts = UiUtil.splitOn(UnitTable.getBundleString(locale, "nbPersonsPromptList"), ',');
		// Parsing completes here; getRecipes only hands back the finished list.
		readAll();
	}

	private void readAll() throws IOException {
		recipes = new Vector();
		try {
			if(skipHeader()) {
				while(readRecipe()) {
					// readRecipe stores its recipe in currentRecipe, so it must be added before
					// the next call overwrites it.
					recipes.add(currentRecipe);
				}
			}
			// The reader is closed on both the normal and the failing path; the IOException is
			// rethrown after closing.
			reader.close();
		}
		catch(IOException ex) {
			reader.close();
			throw ex;
		}
	}

	private boolean skipHeader() throws IOException {
		String line = normalizeSpaces(reader.readLine());
		while(line != null && !isBannerLine(line)) {
			line = normalizeSpaces(reader.readLine());
		}
		// False when no banner appears at all, in which case no recipe is read and the list stays
		// empty.
		return line != null;
	}
	
	private boolean isSeparatorLine(String line) {
		return line.indexOf("- - - - - - - - -") > -1;
	}

	private boolean readRecipe() throws IOException {
		
		// The per-recipe fields are reset here because they would otherwise carry over from the
		// previous recipe.
		remarks = new StringBuffer("");
		String line = readNonBlankLine();
		if(line == null) return false;
		title = line.trim();
		categories = "";
		servings = 0;
		prepTime = "";
		comments ="";
		subtitle = "";
		author = "";
		line = readNonBlankLine();
		if(line == null){  // recipe block consists of the title only
			currentRecipe = new Recipe(
				sink,
				locale,
				title,
				null,
				categories,
			    servings,
			    subtitle,
			    (int[])null,
			    null,
			    null,
			    prepTime,
			    comments,
			    0.0
			);
			return true;
		}
		
		// Each branch leaves line at the next unread line; the header ends at a blank line, an
		// "Amount" heading or a banner, and unrecognised lines pile up in remarks.
		while(!isBannerLine(line) && !line.trim().equals("") && !line.trim().startsWith("Amount")) {
			if(isCategoryLine(line)) {
				line = readCategories(line);
			}
			else if(isServingsLine(line)) {
				parseServingsLine(line);
				line = normalizeSpaces(reader.readLine());
			}
			else if(isAuthorLine(line)) {
				parseAuthorLine(line);
				line = normalizeSpaces(reader.readLine());
			}
			else{
				remarks.append(line+"\n");
				line = normalizeSpaces(reader.readLine());
			}
			
			// Input ending inside the header still yields a recipe with the author and remarks
			// gathered so far.
			if(line == null){
				currentRecipe = new Recipe(
					sink,
					locale,
					title,
					null,
					categories,
				    servings,
				    subtitle,
				    (int[])null,
				    null,
				    null,
				    prepTime,
				    comments,
				    0.0
				);
				
				currentRecipe.setNotes(this.author);
				currentRecipe.setDescription(remarks.toString());
				return true;
			}
		}
		currentRecipe = new Recipe(
			sink,
			locale,
			title,
			null,
			categories,
		    servings,
		    subtitle,
		    (int[])null,
		    null,
		    null,
		    prepTime,
		    comments,
		    0.0
		);
		
		currentRecipe.setNotes(this.author);
		
		// A header ended by a banner skips the ingredient table, and readInstructions then stops
		// at that banner at once.
		if(line.trim().equals("") || line.trim().startsWith("Amount"))
		line = readIngredients();
		// null means the input ended inside the ingredient table, so there are no instructions.
		if(line == null){
			currentRecipe.setDescription(remarks.toString());
			return true;
		}
		
		readInstructions(line);
		currentRecipe.setDescription(remarks.toString());
		return true;
	}
	

	private boolean isBannerLine(String line) {
		// Matches the banner lines of the two recognised export formats; such a line closes one
		// recipe and the next non-blank line is taken as a new title.
		if((line.trim().startsWith("*") &&
			line.indexOf("Exported") > -1 &&
		    line.indexOf("MasterCook") > -1) || 
		    line.indexOf("* Exported from BigOven *") > -1){
			return true;
		}
		else {
			return false;
		}
	}

	private boolean isCategoryLine(String line) {
		String lwrLine = line.toLowerCase();
		// The line needs a colon and one of the category prompts; prompts are compared against the
		// lowercased line as they are.
		if(lwrLine.indexOf(":") > -1) {
			for(int i=0; i<categoryPrompts.length; i++)
				if(lwrLine.indexOf(categoryPrompts[i]) > -1)
					return true;
			return false;
		}
		else {
			return false;
		}
	}

	private String readCategories(String line) throws IOException{
		int index = line.indexOf(':');
		String separator = "         ";
		// Continuation lines up to a blank line or "Amount" heading are joined with nine spaces,
		// then every run of nine spaces, including any already in the text, becomes '|':
		// "Categories : Main Dish" followed by "Soups" gives "Main Dish|Soups".
		categories = line.substring(index + 1).trim();
		line = normalizeSpaces(reader.readLine());
		while(line != null && !line.trim().equals("") && !line.trim().startsWith("Amount")) {
			categories = categories + separator + line.trim();
			line = normalizeSpaces(reader.readLine());
		}
		while(categories.indexOf(separator) > -1) {
			categories = categories.substring(0, categories.indexOf(separator)).trim() + '|' + categories.substring(categories.indexOf(separator)).trim();
		}
		return line;
	}
	
	private boolean isServingsLine(String line) {
		boolean flag = false;
		String s = line.toLowerCase();
		for(int i=0; i<nbPersonsPrompts.length; i++)
			if(s.indexOf(nbPersonsPrompts[i]) > -1)
				flag = true;
		// A prompt word alone is not enough; at least one digit is needed, which also gives
		// parseServingsLine a digit to start from.
		if(flag) {
			for(int i=0; i<s.length(); i++)
				if(Character.isDigit(s.charAt(i)))
					return true;
			return false;
		}
		else {
			return false;
		}
	}

	private void parseServingsLine(String line) {
		int startIndex = 0;
		while(startIndex < line.length() && !Character.isDigit(line.charAt(startIndex)))
			startIndex++;
		try {
			// Parsing begins at the first digit and stops at the first non-numeric character, and
			// intValue drops any fraction, so "1.5" gives 1.
			servings = numberFormat.parse(line.substring(startIndex)).intValue();
		}
		catch(ParseException ex) {
			servings = 0;
		}
		// For "Serving Size  : 4    Preparation Time :0:30" the text after the first colon of the
		// time part is "0:30", which becomes prepTime; "0:00" leaves prepTime empty.
		if(line.indexOf("Preparation Time :") > -1) {
			String prepTimeLine = line.substring(line.indexOf("Preparation Time :"));
			if(!prepTimeLine.substring(prepTimeLine.indexOf(":") + 1).trim().equals("0:00"))
				prepTime = prepTimeLine.substring(prepTimeLine.indexOf(":") + 1).trim();
		}
	}
	
	private boolean isAuthorLine(String line) {
		return line.indexOf("Recipe By") > -1;
	}
	
	private void parseAuthorLine(String line) {
		// Without a colon, indexOf gives -1 and the whole line is taken; an empty value keeps the
		// author already set for this recipe.
		String auth = line.substring(line.indexOf(":") + 1).trim();
		if(!auth.equals("")){
			author = auth;
		} 
	}

	/**
	 * An empty line also counts and returns true.
	 */
	private boolean isBlankOrDashes(String line) {
		for(int i=0; i<line.length(); i++) {
			char c = line.charAt(i);
			if(c != ' ' && c !='-')
				return false;
		}
		return true;
	}

	/**
	 * Entered on the "Amount" heading, where the first read skips the dash row, or on a blank line
	 * before it, where the reads take the heading and then the dash row, which isBlankOrDashes
	 * catches.
	 */
	private String readIngredients() throws IOException {
		String line = readNonBlankLine(); // skip dashes
		if(line == null)
			return null;
		line = readNonBlankLine();
		if(line == null)
			return null;
		if(isBlankOrDashes(line))
			line = readNonBlankLine();
		if(line == null)
			return null;
		ingredients = new Vector();
		do {
			// A blank line ends the table and is returned so readInstructions starts from it.
			if(line.trim().equals("")) {
				currentRecipe.setItems(ingredients);
				return line;
			}
			//normal ingredients line
			line = readIngredient(line);
		}
		while(line != null);
		currentRecipe.setItems(ingredients);
		return null;
	}
	
	private String readIngredient(String line) throws IOException {
		String displayName = "";
		String preparation = "";
		String rawText = "";
		String unit = "";
		String remainder = "";

		try {
			// Parsing the trimmed line only tests for a leading number; the result is dropped, and
			// a ParseException sends the line to the quantity-less handling below.
			numberFormat.parse(line.trim());
			// The quantity is read with Locale.ENGLISH and formatted for the parser's locale into
			// rawText; the rest goes through quantityParser for the unit and the remaining text.
			ingredientParser.parse2(line, Locale.ENGLISH);
			rawText = ingredientParser.format2(locale);
			String r = ingredientParser.getRemainder();
			quantityParser.parse(r, new String[0]);
			unit = quantityParser.getUnit();
			remainder = quantityParser.getRemainder();
		}
		catch(ParseException ex) {
			// ingredient w/o quantity
			if(!line.startsWith("       ") || line.trim().startsWith("-----")){
				// Here the line is unindented or a dash rule: it is stored whole as a
				// StringBuffer, and following lines starting with '-' are appended without the
				// dash.
				remainder = normalizeSpaces(reader.readLine()); // read next line
				while(remainder != null && !remainder.trim().equals("") && remainder.trim().charAt(0) == '-') {
					line = line + " " + remainder.trim().substring(1);
					remainder = normalizeSpaces(reader.readLine()); // read next line
				}
				ingredients.add(new StringBuffer(line));
				return remainder;
			}
			// An indented line without a quantity becomes an item with empty rawText and unit,
			// unless it ends with ':'.
			rawText = "";
			unit = "";
			remainder = line.trim();
			// a heading line ending with ':' is kept as plain text
			if(remainder.endsWith(":")) {
				String nextLine = normalizeSpaces(reader.readLine());
				while(nextLine != null && !nextLine.trim().equals("") && nextLine.trim().charAt(0) == '-') {
					remainder = remainder + " " + nextLine.trim().substring(1);
					nextLine = normalizeSpaces(reader.readLine());
				}
				ingredients.add(new StringBuffer(remainder));
				return nextLine;
			}
		}
		String nextLine = normalizeSpaces(reader.readLine());
		
		// A continuation line is indented by seven spaces and starts with a dash; a "-----" rule
		// is not a continuation.
		while(nextLine != null && !nextLine.trim().equals("") && nextLine.startsWith("       ") && nextLine.trim().charAt(0) == '-' && !nextLine.trim().startsWith("-----")){
			remainder += " " + nextLine.trim().substring(1);
			nextLine = normalizeSpaces(reader.readLine());
		}
		// The first separator found in this order splits name from preparation: ';', " - ", " --
		// ", '(' then ','. "onion, chopped" gives "onion" and "chopped"; "butter (softened)" gives
		// "butter" and "softened".
		if(remainder.indexOf(";") > -1) {
			displayName = remainder.substring(0, remainder.indexOf(";")).trim();
			preparation = remainder.substring(remainder.indexOf(";") + 1).trim();
		}
		else if(remainder.indexOf(" - ") > -1) {
			displayName = remainder.substring(0, remainder.indexOf(" - ")).trim();
			preparation = remainder.substring(remainder.indexOf(" - ") + 3).trim();
		}
		else if(remainder.indexOf(" -- ") > -1) {
			displayName = remainder.substring(0, remainder.indexOf(" -- ")).trim();
			preparation = remainder.substring(remainder.indexOf(" -- ") + 4).trim();
		}
		else if(remainder.indexOf("(") > -1) {
			displayName = remainder.substring(0, remainder.indexOf("(")).trim();
			preparation = stripParens(remainder.substring(remainder.indexOf("(")).trim());
		}	
		else if(remainder.indexOf(",") > -1) {
			displayName = remainder.substring(0, remainder.indexOf(",")).trim();
			preparation = remainder.substring(remainder.indexOf(",") + 1).trim();
		}
		else {
			displayName = remainder.trim();
			preparation = "";
		}
		ShoppingListItem item = new ShoppingListItem(currentRecipe, null);
		// The unit is added after the quantity text only when one was found.
		if(unit.equals(""))
			item.setRawText(rawText);
		else
			item.setRawText(rawText + " " + unit);
		item.setDisplayName(displayName);
		item.setPreparation(preparation);
		ingredients.add(item);
        return nextLine;
	}

	private String normalizeSpaces(String s){
		// null passes through unchanged so end-of-input checks after each read still work; the
		// original string is returned when no U+00A0 was present.
		if(s != null){
			StringBuffer sb = new StringBuffer(s);
			boolean modif = false;
			for(int i=0; i<sb.length(); i++){
				if((sb.charAt(i)) == (char)160){ // non-breaking space
					sb.setCharAt(i, (char)0x20);
					modif = true;
				}
			}
			if(modif){
				return sb.toString();
			} else {
				return s;
			}				
		} else {
			return s;
		}
	}

	private void readInstructions(String line) throws IOException {
		// A blank line separates header remarks from the instructions, but only when there were
		// remarks.
		if(!remarks.toString().trim().equals(""))
			remarks.append("\n");
		if(line.trim().equals("")) 
			line = normalizeSpaces(reader.readLine());
        while(line != null && !isBannerLine(line)) {
			// Dotted separator rows become blank lines; reading stops at end of input or at a
			// banner, which is consumed so the next readRecipe starts at the following title.
			if(isSeparatorLine(line)) {
				remarks.append("\n");
			}
			else {
				remarks.append(line + "\n");
			}
			line = normalizeSpaces(reader.readLine());
		}
	}

	/**
	 * Returns null at end of input, otherwise the first line that is not blank after trimming.
	 */
	private String readNonBlankLine() throws IOException {
		String line = normalizeSpaces(reader.readLine());
		if(line == null)
			return null;
		while(line.trim().equals("")) {
			line = normalizeSpaces(reader.readLine());
			if(line == null)
				return null;
		}
		return line;
	}

	public Vector getRecipes() {
		return recipes;
	}
	

	private String stripParens(String line) {
		line = line.trim();
		// Outer parentheses are removed only when the inner text stays balanced: "(sifted)
		// (optional)" is kept whole because the inner text "sifted) (optional" closes a paren
		// before opening one.
		if(line.indexOf("(") == 0 &&
		   line.indexOf(")") == line.length() - 1 &&
			hasBalancedParens(line.substring(1, line.length() - 1)))
			return line.substring(1, line.length() - 1);
		else
			return line;
	}

	private boolean hasBalancedParens(String line) {
		int count = 0;
		for(int i=0; i<line.length(); i++) {
			if(line.charAt(i) == '(')
				count++;
			else if(line.charAt(i) == ')')
				count--;
			// Fails as soon as a ')' has no earlier '(' left to close.
			if(count < 0)
				return false;
		}
		return true;
	}
}
