/*
 * Renders a Category3 shopping list through the inherited write methods in two forms. writeBody
 * builds a plain-text page with CRLF breaks, a right-aligned date, a centred title and indented
 * columns. writeHtml builds an HTML 4 page whose CSS, colours and note title come from
 * ShoppingList preferences, with a checkbox per item and alternately shaded rows. Both count
 * non-empty categories, and checked items within each, then map the i-th such entry to a child
 * index through findNonEmptyCategoryIndex and findCheckedIndex. Notes appear at the top only when
 * isCommentTop is "true" and at the bottom only when it is "false"; both need isComment "true".
 */
package norrirex.shoppinglist;

import java.awt.Font;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class prints a shopping list
 */
public class HtmlListExporter extends TextFormatWriter {
	private Category3 list;
	private int width;
	private int commentWidth;
	private int columnWidth;
	private NumberFormat numberFormat;
	private String charset;

	public HtmlListExporter(Category3 list, int textWidth, String charset) {
		super("\r\n");
		this.list = list;
		width = textWidth;
		// Locale.ENGLISH fixes '.' as the decimal mark; with 0 to 3 fraction digits and no
		// grouping, 1234.5 prints as "1234.5" and 2.0 as "2".
		numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(3);
		numberFormat.setGroupingUsed(false);
		// The 3 here matches the indent passed to writeWrapped, and the 6 matches the two 3s
		// passed to writeColumns; a width of 80 gives 77 for notes and 37 per column.
		commentWidth = width - 3;
		columnWidth = (width - 6) / 2;
		this.charset = charset;
	}

	public void writeBody() {
		String date = DateFormat.getDateInstance().format(new Date());
		// Pads with width minus the date length so the date ends at the right margin.
		write(TextFormatter.spaces(width - date.length()) + date + "\r\n\r\n");
		// Centres the title; a width of 40 and the name "Weekly" give (40 - 6) / 2 = 17 leading
		// spaces.
		write(TextFormatter.spaces((width - list.getName().length()) / 2)
				+ list.getName().toUpperCase() + "\r\n\r\n");
		// Print the comment at the top if the user wants this. Otherwise it'll
		// be printed at the bottom
		if (ShoppingList.getPreference("isComment").equals("true")
				&& ShoppingList.getPreference("isCommentTop").equals("true")
				&& !list.getNotes().trim().equals("")) {
			write(ShoppingList.getPreference("commentTitle").toUpperCase()
					+ "\r\n");
			writeComment(list.getNotes());
		}
		for (int i = 0; i < list.countNonEmptyCategories(); i++) {
			GroupNode category = (GroupNode) list.getChildAt(list
					.findNonEmptyCategoryIndex(i));
			write("\r\n" + category.getName().toUpperCase() + "\r\n");
			for (int j = 0; j < category.countCheckedItems(); j++) {
				ListItem item = (ListItem) category.getChildAt(category
						.findCheckedIndex(j));
				writeItem(item.getName(), item.getText());
			}
		}
		// Print the comment at the bottom if the user wants this.
		if (ShoppingList.getPreference("isComment").equals("true")
				&& ShoppingList.getPreference("isCommentTop").equals("false")
				&& !list.getNotes().trim().equals("")) {
			write("\r\n" + ShoppingList.getPreference("commentTitle")
					.toUpperCase() + "\r\n");
			writeComment(list.getNotes());
		}
	}

	/**
	 * Parses the preference as a decimal int, turns it into hex and keeps characters 2 to 8,
	 * dropping the top (alpha) byte. For example -16777216 becomes "ff000000" and then "#000000".
	 * The hex string must be eight digits long, meaning the top byte is at least 0x10; a shorter
	 * string makes substring throw.
	 */
	protected String toHtmlColor(String color) {
		return "#"
				+ Integer.toHexString(Integer.parseInt(color)).substring(2, 8);
	}

	/**
	 * Writes the page with no caller content before the date.
	 */
	public void writeHtml() {
		writeHtml("");
	}

	/**
	 * Write an HTML file to the output stream.
	 */
	public void writeHtml(String body) {
		write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
		// Write the HTML header
		write("<HTML lang=\"en\"><HEAD>");
		write("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset="
				+ charset + "\">");
		// Set the CSS data
		write("<STYLE TYPE='text/css'>\r\n");
		write("<!--\r\n");
		// The style preference is parsed as an int and compared to Font.ITALIC and Font.BOLD
		// separately, so a combined value of 3 matches neither and yields normal style and weight.
		write("BODY, P, TABLE, TR, TD {"
				+ "font-size: "
				+ ShoppingList.getPreference("textFontSize")
				+ "pt; font-family: "
				+ ShoppingList.getPreference("textFontFamily")
				+ ", "
				+ new Font(ShoppingList.getPreference("textFontFamily"),
						Font.PLAIN, 12).getName()
				+ "; font-style: "
				+ (Integer.parseInt(ShoppingList.getPreference("textFontStyle")) == Font.ITALIC ? "italic"
						: "normal")
				+ "; font-weight: "
				+ (Integer.parseInt(ShoppingList.getPreference("textFontStyle")) == Font.BOLD ? "bold"
						: "normal") + "}\r\n");
		write("H1 {"
				+ "font-size: "
				+ ShoppingList.getPreference("titleFontSize")
				+ "pt; font-family: "
				+ ShoppingList.getPreference("titleFontFamily")
				+ ", "
				+ new Font(ShoppingList.getPreference("titleFontFamily"),
						Font.PLAIN, 12).getName()
				+ "; font-style: "
				+ (Integer.parseInt(ShoppingList.getPreference("titleFontStyle")) == Font.ITALIC ? "italic"
						: "normal")
				+ "; font-weight: "
				+ (Integer.parseInt(ShoppingList.getPreference("titleFontStyle")) == Font.BOLD ? "bold"
						: "normal") + "}\r\n");
		write("TH {"
				+ "font-size: "
				+ ShoppingList.getPreference("subtitleFontSize")
				+ "pt; font-family: "
				+ ShoppingList.getPreference("subtitleFontFamily")
				+ ", "
				+ new Font(ShoppingList.getPreference("subtitleFontFamily"),
						Font.PLAIN, 12).getName()
				+ "; font-style: "
				+ (Integer.parseInt(ShoppingList
						.getPreference("subtitleFontStyle")) == Font.ITALIC ? "italic"
						: "normal")
				+ "; font-weight: "
				+ (Integer.parseInt(ShoppingList
						.getPreference("subtitleFontStyle")) == Font.BOLD ? "bold"
						: "normal") + "}\r\n");
		// Set shading for the alternating item rows
		write("TR.shade {"
				+ "background-color: "
				+ toHtmlColor(ShoppingList.getPreference("backgroundLineColor"))
				+ "}");
		write("-->\r\n");
		write("</STYLE>\r\n");
		write("</HEAD><BODY " + "text="
				+ toHtmlColor(ShoppingList.getPreference("textColor")) + ">");

		// Write the caller-supplied content
		write(body);

		// write date in the corner
		String date = DateFormat.getDateInstance().format(new Date());
		write("<P align=right>" + date + "</P>");
		write("<CENTER><H1>" + list.getName() + "</H1></CENTER>");

		// Write out the list as html
		write("<FORM><TABLE border=0 cellpadding=2 cellspacing=0>");
		// Print the comment at the top
		if (!list.getNotes().equals("")
				&& ShoppingList.getPreference("isComment").equals("true")
				&& ShoppingList.getPreference("isCommentTop").equals("true")) {
			// Replace line breaks by html code for line breaking
			if (System.getProperty("java.specification.version").equals("1.3")) {
				write("<TR><TH align=left colspan=4>"
						+ ShoppingList.getPreference("commentTitle")
						+ "<TR><TD>&nbsp;&nbsp;&nbsp;<TD colspan=3>"
						+ UiUtil.joinSplit(list.getNotes(), '\n', "<BR>")
						// Create an empty line
						+ "<TR><TD> <TD> <TD> <TD> ");
			} else {
				write("<TR><TH align=left colspan=4>"
						+ ShoppingList.getPreference("commentTitle")
						+ "<TR><TD>&nbsp;&nbsp;&nbsp;<TD colspan=3>"
						+ list.getNotes().replaceAll("\\n", "<BR>")
						// Create an empty line
						+ "<TR><TD> <TD> <TD> <TD> ");
			}
		}
		for (int i = 0; i < list.countNonEmptyCategories(); i++) {
			GroupNode category = (GroupNode) list.getChildAt(list
					.findNonEmptyCategoryIndex(i));
			write("<TR><TH align=left colspan=4>" + category.getName());
			// Reset for each category, so every category's first item row is shaded.
			boolean shade = true;
			// Write the individual items
			for (int j = 0; j < category.countCheckedItems(); j++) {
				ListItem item = (ListItem) category.getChildAt(category
						.findCheckedIndex(j));
				if (shade) {
					// The colour goes into each cell's bgcolor as well as the row's shade class,
					// so the shading shows even where the CSS rule is ignored.
					String background = toHtmlColor(ShoppingList
							.getPreference("backgroundLineColor"));
					write("<TR class='shade'><TD bgcolor='"
							+ background
							+ "'>&nbsp;&nbsp;&nbsp;<TD bgcolor='"
							+ background
							+ "'><INPUT TYPE=\"checkbox\">"
							+ item.getName()
							+ "<TD bgcolor='"
							+ background
							+ "'>&nbsp;&nbsp;&nbsp;<TD bgcolor='"
							+ background
							+ "'>"
							+ item.getText());
				} else {
					write("<TR><TD>&nbsp;&nbsp;&nbsp;<TD><INPUT TYPE=\"checkbox\">"
							+ item.getName()
							+ "<TD>&nbsp;&nbsp;&nbsp;<TD>"
							+ item.getText());
				}
				shade = !shade;
			}
		}
		// Print the comment at the bottom
		if (!list.getNotes().equals("")
				&& ShoppingList.getPreference("isComment").equals("true")
				&& ShoppingList.getPreference("isCommentTop").equals("false")) {
			// A blank row separates the last category from the bottom notes.
			write("<TR><TD> <TD> <TD> <TD> <TR><TH align=left colspan=4>"
					+ ShoppingList.getPreference("commentTitle")
					+ "<TR><TD>&nbsp;&nbsp;&nbsp;<TD colspan=3>"
					+ list.getNotes().replaceAll("\\n", "<BR>"));
		}
		write("</TABLE></FORM>");
		// Footer link to the application website, with its text made from two localized fragments
		// around the long application name.
		write("<DIV align=right style=\"font-style:small\"><I><A HREF=\""
				+ ShoppingList.websiteUrl
				+ "\">"
				+ ShoppingList
						.getLocalizedString("generatedWithShopNCookHTML1")
				+ ShoppingList.longAppName
				+ ShoppingList
						.getLocalizedString("generatedWithShopNCookHTML2")
				+ "</A></I></DIV>");
		write("</BODY></HTML>");
	}

	public void writeItem(String name, String text) {
		// Name and text go into two equal columns of columnWidth, each with an indent of 3.
		writeColumns(name, text, 3, 3, columnWidth, columnWidth, 1, 1);
	}

	public void writeComment(String comment) {
		// Wraps the notes to commentWidth after an indent of 3.
		writeWrapped(comment, 3, commentWidth, 1);
	}
}
