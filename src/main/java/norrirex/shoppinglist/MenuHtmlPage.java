package norrirex.shoppinglist;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Formats a menu, and optionally the recipes it contains, as an HTML page.
 */
public class MenuHtmlPage {
	StringWriter buffer = new StringWriter();

	public MenuHtmlPage(Vector menuItems) {
		this(menuItems, null, "", false, false, null, null);
	}

	public MenuHtmlPage(Vector menuItems, String intro) {
		this(menuItems, null, intro, false, false, null, null);
	}

	public MenuHtmlPage(Vector menuItems, Recipe[] recipes, boolean embedImages, boolean compact,
			String imagePrefix, String imageSuffix) {
		this(menuItems, recipes, "", embedImages, compact, imagePrefix, imageSuffix);
	}

	/**
	 * @param menuItems the menu: recipes and nested menus
	 * @param recipes the recipes written after the menu, or null
	 * @param intro a text written before the menu
	 * @param embedImages whether the recipe images are shown
	 * @param compact whether the images are referenced as "cid:" attachments
	 * @param imagePrefix the start of the image file names
	 * @param imageSuffix the end of the image file names
	 */
	public MenuHtmlPage(Vector menuItems, Recipe[] recipes, String intro, boolean embedImages,
			boolean compact, String imagePrefix, String imageSuffix) {
		try {
			buffer.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
			buffer.write("<HTML>\r\n");
			buffer.write("<HEAD>\r\n");
			buffer.write("<TITLE>" + ShoppingList.getLocalizedString("menuTitle") + "</TITLE>\r\n");
			buffer.write("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">");
			buffer.write("</HEAD>\r\n");
			buffer.write("<BODY>\r\n");
			if (intro != null && !intro.trim().equals(""))
				buffer.write(intro.replaceAll("\\n", "<BR>\r\n") + "<P>\r\n");
			String title = MenuTextExporter.getMenuTitle(menuItems);
			if (!title.equals(""))
				buffer.write("<CENTER><H1>" + title + "</H1></CENTER>\r\n");
			writeItems(menuItems);
			if (recipes != null) {
				buffer.write("<HR>\r\n");
				RecipeHtmlPage.writeRecipes(buffer, recipes, "", embedImages, compact, imagePrefix, imageSuffix);
			}
			buffer.write("<DIV align=right style=\"font-style:small\"><I><A HREF=\"" + ShoppingList.websiteUrl + "\">"
					+ ShoppingList.getLocalizedString("generatedWithShopNCookHTML1") + ShoppingList.longAppName
					+ ShoppingList.getLocalizedString("generatedWithShopNCookHTML2") + "</A></I></DIV>\r\n");
			buffer.write("</BODY>\r\n");
			buffer.write("</HTML>\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeItems(Vector items) {
		buffer.write("<UL>\r\n");
		Enumeration e = items.elements();
		while (e.hasMoreElements()) {
			Object item = e.nextElement();
			if (item instanceof Vector) {
				buffer.write("<LI><B>" + MenuTextExporter.getMenuTitle((Vector) item) + "</B>\r\n");
				writeItems((Vector) item);
			} else {
				buffer.write("<LI>" + item.toString() + "\r\n");
			}
		}
		buffer.write("</UL>\r\n");
	}

	public String getHtml() {
		return buffer.toString();
	}
}
