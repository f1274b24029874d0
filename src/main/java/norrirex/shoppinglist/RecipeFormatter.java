/*
 * Builds one string for all the recipes, in the form chosen by the constructor's format code:
 * wrapped plain text through RecipeTextExporter, XML under an mx2 root, or XML under a ShopNCook
 * root. In both XML forms, each recipe becomes one element holding its header values, its item
 * list and its description. ShoppingListItem entries are written in detail and any other entry
 * only as text. Every string value passes through escape, and the optional notes are repeated in
 * each recipe.
 */
package norrirex.shoppinglist;

import java.util.Enumeration;

/**
 * Formats recipes as text: mx2 XML (read back by RecipeParser), Shop'NCook
 * XML (.scx, read back by RecipeXmlHandler2) or plain text.
 */
public class RecipeFormatter {

	/**
	 * format() tests only for FORMAT_TEXT and SCX_FORMAT, so any other code, not just 0, produces
	 * mx2.
	 */
	public static final int DEFAULT_FORMAT = 0;
	public static final int SCX_FORMAT = 1;
	public static final int FORMAT_TEXT = 2;
	/** The index of the total yield (servings) among the RecipeDisplayOptions */
	static final int YIELD_OPTION = 1;

	Recipe[] recipes;
	String notes;
	boolean internal;
	int format;

	/**
	 * @param recipes the recipes to format.
	 * @param notes additional notes written after each recipe, or <code>null</code>.
	 * @param internal <code>true</code> when the text is only kept by the program
	 *   (recipe sources) and not written for the user.
	 * @param format DEFAULT_FORMAT for mx2, SCX_FORMAT for Shop'NCook XML, FORMAT_TEXT for plain text.
	 */
	public RecipeFormatter(Recipe[] recipes, String notes, boolean internal, int format) {
		this.recipes = recipes;
		this.notes = notes;
		this.internal = internal;
		this.format = format;
	}

	public String format() {
		if (format == FORMAT_TEXT) {
			// the recipe server reads the servings from the total yield line, whatever the display option
			boolean yieldShown = RecipeDisplayOptions.isEnabled(YIELD_OPTION);
			RecipeDisplayOptions.setEnabled(YIELD_OPTION, true);
			TextFormatWriter output = new TextFormatWriter("\n");
			try {
				// Lines are 70 characters wide, wrapped and not centered.
				RecipeTextExporter.writeRecipes(output, recipes, notes, 70, true, false);
			} finally {
				// Restored in finally, so an exception from the exporter cannot leave the shared
				// display option forced on.
				RecipeDisplayOptions.setEnabled(YIELD_OPTION, yieldShown);
			}
			return output.toString();
		}
		if (format == SCX_FORMAT) {
			return formatScx();
		}
		StringBuffer out = new StringBuffer();
		out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mx2>\n");
		for (int i = 0; i < recipes.length; i++) {
			Recipe recipe = recipes[i];
			// The author attribute carries the recipe's notes; escape turns a null name or null
			// notes into an empty attribute.
			out.append("<RcpE name=\"").append(escape(recipe.getName()))
				.append("\" author=\"").append(escape(recipe.getNotes())).append("\">\n");
			out.append("<Serv qty=\"").append(recipe.getServings()).append("\"/>\n");
			out.append("<PrpT elapsed=\"").append(escape(recipe.getDuration())).append("\"/>\n");
			out.append("<CatS>\n");
			// Each '|'-separated part is trimmed and written as its own CatT; blank parts are
			// skipped.
			String[] cats = UiUtil.splitOn(recipe.getCategories(), '|');
			for (int c = 0; c < cats.length; c++) {
				if (!cats[c].trim().equals("")) {
					out.append("<CatT>").append(escape(cats[c].trim())).append("</CatT>\n");
				}
			}
			out.append("</CatS>\n");
			Enumeration items = recipe.getItems().elements();
			while (items.hasMoreElements()) {
				Object next = items.nextElement();
				if (next instanceof ShoppingListItem) {
					ShoppingListItem item = (ShoppingListItem) next;
					// The whole quantity text goes into qty with an empty unit. The ingredient id
					// is added only when the text is internal.
					out.append("<IngR name=\"").append(escape(item.getDisplayName()))
						.append("\" unit=\"\" qty=\"").append(escape(item.getRawText()))
						.append(internal ? "\" id=\"" + item.getIngredientId() : "").append("\">");
					if (!item.getPreparation().trim().equals("")) {
						out.append("<IPrp>").append(escape(item.getPreparation())).append("</IPrp>");
					}
					out.append("</IngR>\n");
				} else {
					// Entries that are not ShoppingListItems keep only their text, marked with
					// code T.
					out.append("<IngR name=\"").append(escape(next.toString())).append("\" code=\"T\"/>\n");
				}
			}
			out.append("<DirS>\n");
			// Each non-blank description line becomes a trimmed DirT, so blank lines and leading
			// indentation are not kept.
			String[] lines = UiUtil.splitOn(recipe.getDescription(), '\n');
			for (int l = 0; l < lines.length; l++) {
				if (!lines[l].trim().equals("")) {
					out.append("<DirT>").append(escape(lines[l].trim())).append("</DirT>\n");
				}
			}
			out.append("</DirS>\n");
			// The same notes are written into every recipe of the array.
			if (notes != null && !notes.trim().equals("")) {
				out.append("<Note>").append(escape(notes.trim())).append("</Note>\n");
			}
			out.append("</RcpE>\n");
		}
		out.append("</mx2>\n");
		return out.toString();
	}

	/** Writes the recipes as the Shop'NCook reader (RecipeXmlHandler2) reads them. */
	private String formatScx() {
		StringBuffer out = new StringBuffer();
		out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ShopNCook>\n<RecipeList>\n");
		for (int i = 0; i < recipes.length; i++) {
			Recipe recipe = recipes[i];
			out.append("<Recipe locale=\"").append(recipe.getLocale()).append("\">\n<RecipeHeader>\n");
			out.append("<RecipeTitle>").append(escape(recipe.getName())).append("</RecipeTitle>\n");
			out.append("<Category>").append(escape(recipe.getCategories())).append("</Category>\n");
			out.append("<NbPersons>").append(recipe.getServings()).append("</NbPersons>\n");
			out.append("<PortionYield>").append(escape(recipe.getQuantityText())).append("</PortionYield>\n");
			out.append("<PrepTime>").append(escape(recipe.getDuration())).append("</PrepTime>\n");
			out.append("<TotalTime>").append(escape(recipe.getPortionSize())).append("</TotalTime>\n");
			out.append("<Source>").append(escape(recipe.getNotes())).append("</Source>\n");
			out.append("</RecipeHeader>\n<IngredientList>\n");
			Enumeration items = recipe.getItems().elements();
			while (items.hasMoreElements()) {
				Object next = items.nextElement();
				if (next instanceof ShoppingListItem) {
					ShoppingListItem item = (ShoppingListItem) next;
					// The numeric quantity attribute appears only when the item has a quantity,
					// while the raw quantity text is always written in IngredientQuantity.
					out.append("<Ingredient unit=\"").append(escape(item.getUnit()))
						.append("\" comment=\"").append(escape(item.getPreparation()))
						.append(item.hasQuantity() ? "\" quantity=\"" + item.getQuantity() : "").append("\">");
					out.append("<IngredientQuantity>").append(escape(item.getRawText())).append("</IngredientQuantity>");
					out.append("<IngredientItem>").append(escape(item.getDisplayName())).append("</IngredientItem>");
					out.append("<IngredientComment>").append(escape(item.getPreparedNote())).append("</IngredientComment>");
					out.append("</Ingredient>\n");
				} else {
					out.append("<IngredientText>").append(escape(next.toString())).append("</IngredientText>\n");
				}
			}
			out.append("</IngredientList>\n<RecipeText>").append(escape(recipe.getDescription()));
			// Non-blank notes are appended to the recipe text after an empty line.
			if (notes != null && !notes.trim().equals("")) {
				out.append("\n\n").append(escape(notes.trim()));
			}
			out.append("</RecipeText>\n</Recipe>\n");
		}
		out.append("</RecipeList>\n</ShopNCook>\n");
		return out.toString();
	}

	/**
	 * Replaces &, <, > and double quote with entities so values fit in element text and
	 * double-quoted attributes; null gives "". For example, Salt & "Pepper" becomes Salt &amp;
	 * &quot;Pepper&quot;.
	 */
	private static String escape(String text) {
		if (text == null) return "";
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&') out.append("&amp;");
			else if (c == '<') out.append("&lt;");
			else if (c == '>') out.append("&gt;");
			else if (c == '"') out.append("&quot;");
			else out.append(c);
		}
		return out.toString();
	}
}
