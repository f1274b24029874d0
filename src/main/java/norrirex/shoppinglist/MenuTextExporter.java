package norrirex.shoppinglist;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Formats a menu, and optionally the recipes it contains, as plain text.
 */
public class MenuTextExporter {
	private static String lineSeparator;
	Vector menuItems;
	Recipe[] recipes;
	int width;
	boolean withWrapping;
	boolean centered;
	TextFormatWriter output;

	static {
		if (System.getProperty("mrj.version") != null) {
			lineSeparator = "\n";
		} else {
			lineSeparator = "\r\n";
		}
	}

	public MenuTextExporter(Vector menuItems, int width, boolean withWrapping, boolean centered) {
		this(menuItems, null, width, withWrapping, centered);
	}

	/**
	 * @param menuItems the menu: recipes and nested menus
	 * @param recipes the recipes written after the menu, or null
	 * @param width the width of a line in characters
	 * @param withWrapping whether long lines are wrapped
	 * @param centered whether titles are centered
	 */
	public MenuTextExporter(Vector menuItems, Recipe[] recipes, int width, boolean withWrapping, boolean centered) {
		this.menuItems = menuItems;
		this.recipes = recipes;
		this.width = width;
		this.withWrapping = withWrapping;
		this.centered = centered;
		output = new TextFormatWriter(lineSeparator);
		writeAll();
	}

	/**
	 * Returns the name of a menu, or "" for a plain list of items.
	 */
	static String getMenuTitle(Vector menu) {
		if (menu instanceof CategoryNode)
			return menu.toString();
		if (menu instanceof Category)
			return ((Category) menu).getName();
		return "";
	}

	private void writeAll() {
		String title = getMenuTitle(menuItems);
		if (!title.equals("")) {
			output.write(TextFormatter.align(title, width, centered ? TextFormatter.CENTER : TextFormatter.LEFT));
			output.write(lineSeparator);
			output.write(lineSeparator);
		}
		writeItems(menuItems, 0);
		if (recipes != null) {
			output.write(lineSeparator);
			output.write(TextFormatter.align("----------", width, centered ? TextFormatter.CENTER : TextFormatter.LEFT));
			output.write(lineSeparator);
			RecipeTextExporter.writeRecipes(output, recipes, "", width, withWrapping, centered);
		}
		String finish = ShoppingList.getLocalizedString("generatedWithShopNCook1") + ShoppingList.menuProductName
				+ ShoppingList.getLocalizedString("generatedWithShopNCook2") + "(" + ShoppingList.websiteUrl + ")" + lineSeparator;
		output.write(lineSeparator + TextFormatter.align(finish, width, TextFormatter.RIGHT));
	}

	private void writeItems(Vector items, int indent) {
		Enumeration e = items.elements();
		while (e.hasMoreElements()) {
			Object item = e.nextElement();
			if (item instanceof Vector) {
				String title = getMenuTitle((Vector) item);
				if (!title.equals(""))
					writeLine(title, indent);
				writeItems((Vector) item, title.equals("") ? indent : indent + 2);
			} else {
				writeLine(item.toString(), indent);
			}
		}
	}

	private void writeLine(String text, int indent) {
		if (withWrapping) {
			output.writeWrapped(text, indent, width - indent, TextFormatter.LEFT);
		} else {
			output.write(TextFormatter.spaces(indent) + text);
			output.write(lineSeparator);
		}
	}

	public String getText() {
		return output.toString();
	}
}
