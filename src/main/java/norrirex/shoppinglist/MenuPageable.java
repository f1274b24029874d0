package norrirex.shoppinglist;

import java.awt.print.PageFormat;
import java.util.Vector;

/**
 * Lays out a menu on the pages of a page format, for printing.
 */
public class MenuPageable extends RecipePageable {

	public MenuPageable(Vector menuItems, PageFormat pageFormat) {
		super(new MenuHtmlPage(menuItems).getHtml(), pageFormat);
	}
}
