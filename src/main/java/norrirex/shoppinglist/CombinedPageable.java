/*
 * Joins two Pageables into one document. Pages below the first one's page count come from it, and
 * the rest come from the second, shifted down by that count.
 */
package norrirex.shoppinglist;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Prints the pages of one Pageable followed by those of another.
 */
public class CombinedPageable implements Pageable {
	Pageable first;
	Pageable second;

	public CombinedPageable(Pageable first, Pageable second) {
		this.first = first;
		this.second = second;
	}

	public int getNumberOfPages() {
		return first.getNumberOfPages() + second.getNumberOfPages();
	}

	public PageFormat getPageFormat(int pageIndex) {
		// E.g. with 3 pages in the first, page 2 comes from it, and page 4 is page 1 of the
		// second.
		if (pageIndex < first.getNumberOfPages())
			return first.getPageFormat(pageIndex);
		return second.getPageFormat(pageIndex - first.getNumberOfPages());
	}

	public Printable getPrintable(int pageIndex) {
		if (pageIndex < first.getNumberOfPages())
			return first.getPrintable(pageIndex);
		// the printer job numbers the pages of the whole document
		final int offset = first.getNumberOfPages();
		final Printable printable = second.getPrintable(pageIndex - offset);
		// Without the wrapper, the second's printable would receive the job's page index, e.g. 4
		// instead of 1.
		return new Printable() {
			public int print(Graphics g, PageFormat format, int index) throws PrinterException {
				return printable.print(g, format, index - offset);
			}
		};
	}
}
