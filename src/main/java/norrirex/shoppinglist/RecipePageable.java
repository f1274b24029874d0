package norrirex.shoppinglist;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JEditorPane;

/**
 * Lays out recipes as HTML on the pages of a page format, for printing.
 */
public class RecipePageable implements Pageable, Printable {
	JEditorPane pane;
	PageFormat pageFormat;
	int pageHeight;
	int pageCount;

	/**
	 * @param recipes the recipes to print
	 * @param pageFormat the format of the pages
	 * @param includeLinks whether <code>recipes</code> hold their linked recipes;
	 * RecipeExporter.createPageable adds them before, so they are printed as given
	 */
	public RecipePageable(Recipe[] recipes, PageFormat pageFormat, boolean includeLinks) {
		this(new RecipeHtmlPage(recipes, "", false, false, null, null).getHtml(), pageFormat);
	}

	/**
	 * Lays out an HTML page on pages of <code>pageFormat</code>.
	 */
	protected RecipePageable(String html, PageFormat pageFormat) {
		this.pageFormat = pageFormat;
		pane = new JEditorPane();
		pane.setContentType("text/html");
		pane.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		pane.setText(html);
		pane.setEditable(false);
		int width = (int) pageFormat.getImageableWidth();
		pageHeight = (int) pageFormat.getImageableHeight();
		pane.setSize(width, Short.MAX_VALUE);
		pane.setSize(width, pane.getPreferredSize().height);
		pageCount = Math.max(1, (pane.getHeight() + pageHeight - 1) / pageHeight);
	}

	public int getNumberOfPages() {
		return pageCount;
	}

	public PageFormat getPageFormat(int pageIndex) {
		return pageFormat;
	}

	public Printable getPrintable(int pageIndex) {
		return this;
	}

	public int print(Graphics g, PageFormat format, int pageIndex) throws PrinterException {
		if (pane == null || pageIndex >= pageCount)
			return NO_SUCH_PAGE;
		Graphics2D g2d = (Graphics2D) g;
		g2d.translate(format.getImageableX(), format.getImageableY() - pageIndex * pageHeight);
		g2d.setClip(new Rectangle(0, pageIndex * pageHeight, pane.getWidth(), pageHeight));
		pane.printAll(g2d);
		return PAGE_EXISTS;
	}

	/**
	 * Releases the laid out page once printing is over.
	 */
	public void dispose() {
		pane = null;
	}
}
