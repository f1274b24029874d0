package norrirex.shoppinglist;

import java.util.Enumeration;

/**
 * Formats recipes as text: Shop'NCook XML (mx2, read back by RecipeParser)
 * or plain text.
 */
public class RecipeFormatter {

	public static final int DEFAULT_FORMAT = 0;
	public static final int SCX_FORMAT = 1;
	public static final int FORMAT_TEXT = 2;

	Recipe[] recipes;
	String notes;
	boolean internal;
	int format;

	/**
	 * @param recipes the recipes to format.
	 * @param notes additional notes written after each recipe, or <code>null</code>.
	 * @param internal <code>true</code> when the text is only kept by the program
	 *   (recipe sources) and not written for the user.
	 * @param format DEFAULT_FORMAT or SCX_FORMAT for XML, FORMAT_TEXT for plain text.
	 */
	public RecipeFormatter(Recipe[] recipes, String notes, boolean internal, int format) {
		this.recipes = recipes;
		this.notes = notes;
		this.internal = internal;
		this.format = format;
	}

	public String format() {
		if (format == FORMAT_TEXT) {
			TextFormatWriter output = new TextFormatWriter("\n");
			RecipeTextExporter.writeRecipes(output, recipes, notes, 70, true, false);
			return output.toString();
		}
		StringBuffer out = new StringBuffer();
		out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mx2>\n");
		for (int i = 0; i < recipes.length; i++) {
			Recipe recipe = recipes[i];
			out.append("<RcpE name=\"").append(escape(recipe.getName()))
				.append("\" author=\"").append(escape(recipe.getNotes())).append("\">\n");
			out.append("<Serv qty=\"").append(recipe.getServings()).append("\"/>\n");
			out.append("<PrpT elapsed=\"").append(escape(recipe.getDuration())).append("\"/>\n");
			out.append("<CatS>\n");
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
					out.append("<IngR name=\"").append(escape(item.getDisplayName()))
						.append("\" unit=\"\" qty=\"").append(escape(item.getRawText()))
						.append(internal ? "\" id=\"" + item.getIngredientId() : "").append("\">");
					if (!item.getPreparation().trim().equals("")) {
						out.append("<IPrp>").append(escape(item.getPreparation())).append("</IPrp>");
					}
					out.append("</IngR>\n");
				} else {
					out.append("<IngR name=\"").append(escape(next.toString())).append("\" code=\"T\"/>\n");
				}
			}
			out.append("<DirS>\n");
			String[] lines = UiUtil.splitOn(recipe.getDescription(), '\n');
			for (int l = 0; l < lines.length; l++) {
				if (!lines[l].trim().equals("")) {
					out.append("<DirT>").append(escape(lines[l].trim())).append("</DirT>\n");
				}
			}
			out.append("</DirS>\n");
			if (notes != null && !notes.trim().equals("")) {
				out.append("<Note>").append(escape(notes.trim())).append("</Note>\n");
			}
			out.append("</RcpE>\n");
		}
		out.append("</mx2>\n");
		return out.toString();
	}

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
