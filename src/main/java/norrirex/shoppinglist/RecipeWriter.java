package norrirex.shoppinglist;

import java.io.IOException;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Writes lines of plain recipe text into a recipe: ingredient lines
 * (quantity, unit, name, comment) become items, header lines such as
 * "Serves: 4" become recipe defaults, and other lines go to the directions.
 */
public class RecipeWriter {
	/** Ingredient grammars, one per locale */
	static Hashtable patternFactories = new Hashtable();

	Locale locale;
	QuantityParser quantityParser = new QuantityParser();
	UnitParser unitParser;
	String[] categoryPrompts, portionPrompts, yieldPrompts, prepTimePrompts;
	/** Values read from header lines, by recipe field */
	Hashtable defaults = new Hashtable();

	private RecipeWriter(Locale locale) {
		this.locale = locale;
		unitParser = new UnitParser(locale);
		categoryPrompts = UiUtil.splitOn(UnitTable.getBundleString(locale, "categoryPromptList"), ',');
		portionPrompts = UiUtil.splitOn(UnitTable.getBundleString(locale, "portionPromptList"), ',');
		yieldPrompts = UiUtil.splitOn(UnitTable.getBundleString(locale, "yieldPromptList"), ',');
		prepTimePrompts = UiUtil.splitOn(UnitTable.getBundleString(locale, "prepTimePromptList"), ',');
	}

	public static RecipeWriter create(Locale locale) {
		return new RecipeWriter(locale);
	}

	/** Returns the ingredient grammar of the locale, loading it on first use */
	public static synchronized PatternFactory getPatternFactory(Locale locale) throws IOException, ParseException {
		PatternFactory factory = (PatternFactory)patternFactories.get(locale);
		if (factory == null) {
			factory = new IngredientParserLoader(locale);
			patternFactories.put(locale, factory);
		}
		return factory;
	}

	/** Replaces tabs and non-breaking spaces by spaces and drops other control characters */
	public static String clean(String line) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\t' || c == '\u00A0') {
				buffer.append(' ');
			} else if (c >= ' ') {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/** Adds each line of the text to the recipe */
	public void importText(Recipe recipe, String text) {
		String[] lines = UiUtil.splitOn(text, '\n');
		for (int i = 0; i < lines.length; i++) {
			try {
				parseLine(recipe, lines[i]);
			} catch (Exception e) {
				e.printStackTrace();
				recoverLine(recipe, lines[i]);
			}
		}
	}

	/** Adds one line to the recipe, as a default, an ingredient or a line of the directions */
	public void parseLine(Recipe recipe, String line) {
		line = clean(line).trim();
		if (line.equals("")) return;
		if (readDefault(line, "categories", categoryPrompts) || readDefault(line, "servings", portionPrompts)
				|| readDefault(line, "quantity", yieldPrompts) || readDefault(line, "duration", prepTimePrompts)) {
			return;
		}
		quantityParser.parse2(line, locale);
		if (quantityParser.isInvalid()) {
			recipe.setDescription(recipe.getDescription() + line + "\n");
			return;
		}
		String quantity = quantityParser.format2(locale);
		unitParser.parse(quantityParser.getRemainder(), new String[0]);
		String name = unitParser.getRemainder();
		String comment = "";
		int pos = name.indexOf(',');
		if (pos == -1) pos = name.indexOf(';');
		if (pos > -1) {
			comment = name.substring(pos + 1).trim();
			name = name.substring(0, pos).trim();
		}
		ShoppingListItem item = recipe.addItem(null);
		if (unitParser.getUnit().equals("")) {
			item.setQuantity(quantity);
		} else {
			item.setQuantity(quantity + " " + unitParser.getUnit());
		}
		item.setName(name);
		if (!comment.equals("")) item.setPreparation(comment);
	}

	/** Adds a line that could not be read as a plain text item */
	public void recoverLine(Recipe recipe, String line) {
		recipe.addTextItem().append(clean(line).trim());
	}

	private boolean readDefault(String line, String key, String[] prompts) {
		for (int i = 0; i < prompts.length; i++) {
			String prompt = prompts[i].trim();
			if (!prompt.equals("") && line.toLowerCase().startsWith(prompt.toLowerCase())) {
				String value = line.substring(prompt.length()).trim();
				if (value.startsWith(":")) value = value.substring(1).trim();
				defaults.put(key, value);
				return true;
			}
		}
		return false;
	}

	/** Returns the values read from header lines since the last recipe was finished */
	public Hashtable getDefaults() {
		return defaults;
	}

	/**
	 * Sets the recipe fields from the defaults.
	 * @param replace when false, only empty fields are set
	 */
	public void applyDefaults(Recipe recipe, Hashtable values, boolean replace) {
		if (values.containsKey("categories") && (replace || recipe.getCategories().equals(""))) {
			recipe.setCategories((String)values.get("categories"));
		}
		if (values.containsKey("servings") && (replace || recipe.getServings() == 0)) {
			quantityParser.parse2((String)values.get("servings"), locale);
			if (!quantityParser.isInvalid()) recipe.setServings((int)Math.round(quantityParser.getValue()));
		}
		if (values.containsKey("quantity") && (replace || recipe.getQuantityText().equals(""))) {
			recipe.setQuantityText((String)values.get("quantity"));
		}
		if (values.containsKey("duration") && (replace || recipe.getDuration().equals(""))) {
			recipe.setDuration((String)values.get("duration"));
		}
	}

	/** Completes the recipe once all its lines are written */
	public void finishRecipe(Recipe recipe) {
		applyDefaults(recipe, defaults, false);
		defaults = new Hashtable();
		recipe.refreshAll();
	}
}
