/*
 * Converts an array of recipes into Meal-Master text with CRLF line ends, all during construction;
 * getOutput then returns the accumulated text. Each recipe is framed by a banner line and a
 * closing dashes line. Inside, it gets a header (title, categories, servings or yield), then
 * ingredient lines with group titles, then directions wrapped to 70 columns. Recipes that are not
 * ready are loaded for the export and reset afterwards.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Meal Master format exporter class
 */

public class MealMasterExporter {

	Recipe[] recipes;
	TextFormatWriter writer = new TextFormatWriter("\r\n");
	String notes;

	/**
	 * Exports recipes in Meal-Master format
	 * @param recipes list to export
	 * @param notes text appended after the directions of each recipe
	 */
	public MealMasterExporter(Recipe[] recipes, String notes) {
		this.recipes = recipes;
		this.notes = notes;
		writeAll();
	}

	private void writeAll() {
		writeRecipes(recipes);
	}

	private void writeRecipes(Recipe[] recipes) {
		for (int i = 0; i < recipes.length; i++) {
			// The banner mixes localized text with the product name and website taken from
			// ShoppingList.
			writer.write("----- Meal-Master Format ("+ShoppingList.getLocalizedString("generatedWithShopNCook1")+ShoppingList.menuProductName+ShoppingList.getLocalizedString("generatedWithShopNCook2")+"("+ShoppingList.websiteUrl+")"+")\r\n");
			writer.write("\r\n");
			writeRecipe(recipes[i]);
			writer.write("-----\r\n");
		}
	}

	private void writeRecipe(Recipe recipe) {
		boolean wasUnloaded = false;
		// wasUnloaded is set only if loading succeeds; after an IOException the recipe is written
		// with the data it already holds and is not reset.
		if (!recipe.isReady()) {
			try {
				recipe.load(true);
				wasUnloaded = true;
			} catch(IOException e) {
			}
		}
		writeHeader(recipe);
		writeIngredients(recipe);
		String directions = recipe.getDescription();
		if (notes != null && !notes.trim().equals("")) {
			directions += "\r\n\r\n"+notes;
		}
		// Nutrient lines are added only when the preference is exactly the string true.
		if (ShoppingList.getPreference("displayNutrInRecipes").equals("true")) {
			directions += "\r\n"+recipe.formatNutrient(0, "\r\n");
		}
		// Write a line at a time
		int newline = directions.indexOf("\n");
		while (newline != -1) {
			String line = directions.substring(0, newline);
			directions = directions.substring(newline+1);
			writer.writeWrapped(line, 2, 70, 1);
			newline = directions.indexOf("\n");
		}
		writer.writeWrapped(directions, 2, 70, 1);
		if (wasUnloaded) recipe.reset();
	}

	private void writeHeader(Recipe recipe) {
		// Write Title line
		String title = recipe.getName();
		// Titles are cut to their first 60 characters.
		if (title.length() > 60) {
			title = title.substring(0, 60);
		}
		writer.write("Title: "+title+"\r\n");
		// Write Categories line
		writer.write("Categories: "+formatCategories(recipe.getCategories())+"\r\n");
		// Write Yield line
		if (recipe.getServings() == 0) {
			// A servings count of zero means the yield is taken from the recipe's quantity text
			// instead.
			writer.write("Yield: "+recipe.getQuantityText());
		} else {
			writer.write("Servings: "+recipe.getServings()+"\r\n");
		}
		writer.write("\r\n");
	}

	private void writeIngredients(Recipe recipe) {
		Enumeration ingredients = recipe.getItems().elements();
		while (ingredients.hasMoreElements()) {
			Object itemOrTag = ingredients.nextElement();
			if (itemOrTag instanceof StringBuffer) {
				// Group title
				String groupLine = "-----"+itemOrTag.toString();
				// Short group titles are padded toward 40 characters; for the title Sauce, the
				// prefix gives 10 characters, so the fill is built from 30 spaces.
				if (groupLine.length() < 40) {
					groupLine += UiUtil.joinSplit(TextFormatter.spaces(40-groupLine.length()),' ',"=");
				}
				writer.write("\r\n");
				writer.write(groupLine+"\r\n");
			} else if (itemOrTag instanceof ShoppingListItem) {
				// Regular ingredient
				writeIngredient((ShoppingListItem) itemOrTag, recipe.getLocale());
			}
		}
		writer.write("\r\n");
	}

	private void writeIngredient(ShoppingListItem item, Locale destinationLocale) {
		Quantity qtyParser = item.getQuantityParser();
		// The quantity is always formatted in English and padded with width 7; the unit symbol
		// mapped for the recipe's locale follows in a width-2 field.
		writer.write(TextFormatter.pad(qtyParser.getText(Locale.ENGLISH),7,2));
		writer.write(" "+TextFormatter.pad(UnitTable.canonicalMetricAlias(destinationLocale, qtyParser.getSymbol()),2,1));
		// Item name/prepnote
		String displayName;
		if (item.getPreparation().equals("")) {
			displayName = item.getDisplayName();
		} else {
			displayName = item.getDisplayName()+" - "+item.getPreparation();
		}
		if (!displayName.equals("")) {
			// Wrap in 27 chars columns
			TextFormatter formatter = new TextFormatter(displayName, 27, 1);
			writer.write(" "+formatter.nextLine()+"\r\n");
			while(formatter.hasMoreLines()) {
				writer.write(TextFormatter.spaces(11)+"-"+formatter.nextLine()+"\r\n");
			}
		}
	}

	/**
	 * Turns a pipe-separated category string into a comma-separated list, each entry trimmed and
	 * capitalized; for example " soups|MAIN dish" becomes "Soups, Main dish".
	 */
	private String formatCategories(String catString) {
		String formatted = "";
		String[] categories = UiUtil.splitOn(catString,'|');
		for (int i = 0; i < categories.length; i++) {
			categories[i] = categories[i].trim();
			if (!categories[i].equals("")) {
				categories[i] =
					categories[i].substring(0,1).toUpperCase()+
					categories[i].substring(1).toLowerCase();
			}
			formatted += categories[i];
			if (i < categories.length-1) formatted += ", ";
		}
		return formatted;
	}

	/**
	 * Returns the formatted recipes
	 * @return string containing formatted recipes
	 */
	public String getOutput() {
		return writer.toString();
	}
}
