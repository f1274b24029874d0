package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Scroll pane that previews a list tree and paginates it for printing. In two-column mode each
 * printed sheet holds two consecutive list pages side by side.
 */
public class TreePrintView extends JScrollPane implements Pageable, Printable {
	private Category3 root;
	private JTree tree;

	private JPanel  header;
	private GridBagPanel treePanel;
	
	private boolean paginationDone;

	// pixel heights of panel, tree, and footer
	private int  topHeight;
	private int  bottomHeight;
	private int  treeHeight;
	
	// used for printing
	private int pageWidth;
	private int pageBodyHeight;
	private int[] pageStarts = null;
	private int[] pageHeights = null;
	private PageFormat pageFormat;

	private JWindow printWindow;
	
	private GridBagPanel printPanel;
	
	// Where to place the header?
	private boolean headerAtTop;
	
	/**
	 * Make a new TreePrintView.
	 * 
	 * @param  tree          The tree used to create this TreePrintView
	 * @param  pageFormat    What kind of paper are we printing for?
	 * @param  header        The content of the panel at the top
	 * @param  headerAtTop   Should the header be displayed above the list rather than below it?
	 */
	public TreePrintView(JTree tree, PageFormat pageFormat, JPanel header, boolean headerAtTop) {
		super();
		
		this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		this.setBackground(Color.white);
		this.tree = tree;
		this.root = (Category3) tree.getModel().getRoot();
		this.pageFormat = pageFormat;
		this.header = header;
		this.headerAtTop = headerAtTop;

		buildLayout();
	}
	
	/**
	 * Without a page format, the height comes from the windowHeight preference minus 100.
	 */
	public Dimension getPreferredSize() {
		if (pageFormat == null) {
			return new Dimension(super.getPreferredSize().width,
								 Integer.parseInt(ShoppingList.getPreference("windowHeight")) - 100);
		}
		return super.getPreferredSize();
	}
	
	/**
	 * Gather the components and put them in the display window with
	 * the correct layout.
	 */
	private void buildLayout() {
		expandAll();
		tree.putClientProperty("JTree.lineStyle", "None");
		tree.setOpaque(false);

		// GridBagPanel holding the list title
		treePanel = new GridBagPanel();		
		// On a 1.3 runtime the panel is painted white instead of being made transparent.
		if (!System.getProperty("java.specification.version").equals("1.3")) {
			treePanel.setOpaque(false);
		} else {
			treePanel.setBackground(Color.white);
		}
		
		if (pageFormat != null) {
			// This label not more than page size
			JLabel headerLabel = new FixedWidthLabel(root.getName(), 
													 JLabel.CENTER, 
													 (int) Math.
													 floor(pageFormat.
														   getImageableWidth()));
			Color printColor = Color.decode(ShoppingList.getPreference("textColor"));
			headerLabel.setFont(ShoppingList.getTitleFont());
			headerLabel.setForeground(printColor);
			headerLabel.setBackground(Color.white);
			treePanel.addComponentWithInsets(headerLabel, 0, 0, 1, 1, 0, 0,
											 20, 10,
											 1.0, 1.0,
											 GridBagConstraints.NONE);
		} else {
			JLabel headerLabel = new JLabel(root.getName(), JLabel.CENTER);
			Color printColor = Color.decode(ShoppingList.getPreference("textColor"));
			headerLabel.setFont(ShoppingList.getTitleFont());
			headerLabel.setForeground(printColor);
			headerLabel.setBackground(Color.white);
			treePanel.addComponentWithInsets(headerLabel, 0, 0, 1, 1, 0, 0,
											 20, 10,
											 1.0, 1.0,
											 GridBagConstraints.NONE);			
		}
		
		// The panel that we "print" to paper contains
		// - the title panel
		// - the header, above or below the list
		// - the list
		// - a filler which expands to soak up the rest of printPanel's height
		//
		printPanel = new ScrollableWrapper(this, tree, true);
		printPanel.setBackground(Color.white);
		printPanel.setOpaque(true);

		printPanel.addComponent(treePanel, 0, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.NONE);

		if (header != null) {
			int headerRow;

			// The tree sits in row 2, so the header goes in row 1 (above it) or row 3 (below it).
			// The filler in row 4 takes the remaining height.
			if (headerAtTop) {
				headerRow = 1;
			} else {
				headerRow = 3;
			}
			
			printPanel.addComponentAnchored(header, 0, headerRow, 1, 1, 0, 0, 1.0, 0, 
											GridBagConstraints.NONE,
											GridBagConstraints.WEST);
		}

		printPanel.addComponent(tree, 0, 2, 1, 1, 0, 0, 1.0, 0, GridBagConstraints.BOTH);

		JPanel fillerPanel = new JPanel();
		fillerPanel.setOpaque(false);
		printPanel.addComponent(fillerPanel, 0, 4, 1, 1, 0, 0, 0, 1.0, GridBagConstraints.BOTH);

		// Set up the layout for this JScrollPane
		//
		this.setViewportView(printPanel);
		this.getViewport().setBackground(Color.white);
		this.getViewport().setOpaque(true);
		this.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		this.getViewport().setViewPosition(new Point(0, 0));
	}

	/**
	 * Walk through the bounds of the display list and set page breaks.
	 */
	private void computePages() {
		// Pagination always uses the constructor's pageFormat; the format passed to print only
		// sets the margin offset.
		this.pageWidth = (int) Math.floor(pageFormat.
										  getImageableWidth());

		pageBodyHeight = (int) Math.floor(pageFormat.
								getImageableHeight());
		// 30 pixels are reserved for the footer band. print relies on the same 30.
		pageBodyHeight -= 30; // room for footer
		
		// Hide the scroll pane features while printing.
		//
		this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.setBorder(BorderFactory.createEmptyBorder());
		// The panel is taken out of the viewport and laid out in an off-screen window, so the
		// preview no longer shows it after pagination.
		this.setViewportView(null);
			
		// Lay out the printPanel in a separate window.
		//
		printWindow = new JWindow();
		printWindow.getContentPane().add(printPanel, BorderLayout.CENTER);
		printWindow.pack();	

		if (header != null) {
			header.invalidate();
		}
		printPanel.invalidate();
		printWindow.validate();
		printWindow.pack();

		// Heights are read only after the second pack, once the layout reflects the invalidated
		// components.
		treeHeight = tree.getSize().height;

		if (header != null) {
			if (headerAtTop) {
				topHeight = treePanel.getSize().height + header.getSize().height;
				bottomHeight = 0;
			} else {
				topHeight = treePanel.getSize().height;
				bottomHeight = header.getSize().height;
			}
		} else {
			topHeight = treePanel.getSize().height;
			bottomHeight = 0;
		}

		// countPages makes a dry run with the same break rules, so the array length matches the
		// loop below.
		pageStarts = new int[countPages(pageBodyHeight)];
		pageHeights = new int[pageStarts.length];
		pageStarts[0] = 0;
		for (int count = 1; count < pageStarts.length; count++) {
			// List page 1 is the right column of the first sheet. It is drawn below the title's
			// height, so its break is computed with a shorter body.
			if (count == 2 && ShoppingList.getPreference("twoColumnsPrint").equals("true")) {
				// The break on the second (i.e., right-hand) column
				// has to come higher up on the page to accomodate the list title.
				pageStarts[count] = nextPageBreak(pageStarts[count - 1], 
												  pageBodyHeight - treePanel.getSize().height);
			} else {
				pageStarts[count] = nextPageBreak(pageStarts[count - 1], 
												  pageBodyHeight);
			}
			pageHeights[count - 1] = (pageStarts[count] - pageStarts[count - 1]);
		}
		
		// The last page runs to the end of the content. Example: total 1000 with pageStarts {0,
		// 600} gives a last height of 400.
		pageHeights[pageStarts.length - 1] = (topHeight + treeHeight 
											  + bottomHeight 
											  - pageStarts[pageStarts.length - 1]);
	}

	/**
	 * Count the number of pages needed for the main list.
	 *
	 * @param  	pageBodyHeight  the height that will be used for the body on each printed page
	 * @return	count		    the number of pages.
	 */
	private int countPages(int pageBodyHeight) {
		// count starts at -1 because the call that detects the end still increments it. Two pages
		// take three calls.
		paginationDone = false;
		int breakPoint = 0;
		int count = -1;

		while (!paginationDone) {
			if (count == 0 && ShoppingList.getPreference("twoColumnsPrint").equals("true")) {
				// The break on the second (i.e., right-hand) column
				// has to come higher up on the page to accomodate the list title.
				breakPoint = nextPageBreak(breakPoint, 
										   pageBodyHeight - treePanel.getSize().height);
			} else {
				breakPoint = nextPageBreak(breakPoint, pageBodyHeight);
			}
			count++;
		}
		return count;
	}

	/**
	 * Given a page beginning, return the next page break, taking into account
	 * the header.
	 * So we call this function repeatedly to get the vertical page breaks;
	 * paginationDone is set once the page beginning is past the end of the list.
	 * 
	 * @param pageTop   the vertical pixel location at the top of the page under consideration
	 * @param bodyHeight the height available for the body on this page
	 * @return pageBreak    the vertical location where a page break been indicated
	 */
	private int nextPageBreak(int pageTop, int bodyHeight) {
		// paginationDone is only a flag; a break value is still computed and returned.
		if (pageTop >= topHeight + treeHeight + bottomHeight) {
			paginationDone = true;
		}
		
		// yLoc is measured in tree coordinates, without the title (and a top header) counted in
		// topHeight.
		int yLoc = pageTop - topHeight + bodyHeight; // location of the bottom of the page
		int pageBreak = yLoc + topHeight; // allow for top header

		// If the page bottom falls below the tree and the bottom header, the break stays at the
		// full body height.
		if (yLoc >= treeHeight) {
			// If bottom of page is below the tree and on top of the footer panel,
			// we'll break at the end of the tree.
			//
			if (yLoc < treeHeight + bottomHeight) {
 				pageBreak = treeHeight + topHeight;
			}
		} else {
			// Bottom of page is within the tree.
			//
			TreePath y = tree.getClosestPathForLocation(0, yLoc);
			Rectangle t = ((JTree)tree).getPathBounds(y);
			// t is the 'bounding rectangle' of a category.
			//
			if (t.y < yLoc && (t.y + t.height) >= yLoc ) {
				pageBreak = t.y + topHeight; // avoid breaking on a category name
			}
		}
			
		return pageBreak;
	}
	
	/* Print one page; in two-column mode each printed page holds two list pages side by side. */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) 
		throws PrinterException
	{
		// Kept for the footer number, because pageIndex is doubled in two-column mode.
		int pageIndexOriginal = pageIndex;

		// If the other pie isn't baked, do that.
		if (pageStarts == null)
			computePages();

		// Most important question first. Are we done printing?
		//
		if (pageIndex >= getNumberOfPages()) 
			return NO_SUCH_PAGE;
		
		// Translate the graphics to the margin.
		Graphics2D g2d = (Graphics2D) g;
		g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		
		// Clear the background to white.
		g2d.setColor(Color.white);
		// Covers the body plus the 30-pixel footer band.
		g2d.fillRect(0, 0, pageWidth, pageBodyHeight + 30);
		g2d.setColor(Color.black);

		int figHeight=0;
 
		if (ShoppingList.getPreference("twoColumnsPrint").equals("false")) {

			/* One column per page */

			// Translate the page so that the correct page shows up.
			g2d.translate(0, -pageStarts[pageIndex]);
					
			// Force clipping to shut down writing outside this area.
			g2d.setClip(new Rectangle(0, pageStarts[pageIndex], pageWidth, 
									  pageHeights[pageIndex]));

			// Print this page
			printPanel.printAll(g2d);
			
			// figHeight is the printed body height, where the footer area begins.
			figHeight = pageHeights[pageIndex];

		} else {

			/* Two columns per page. */
			//
			pageIndex = 2*pageIndex;
			
			// Translate the page so that the correct page shows up.
			g2d.translate(0, -pageStarts[pageIndex]);
					
			// Force clipping to shut down writing outside this area.
			g2d.setClip(new Rectangle(0, pageStarts[pageIndex], pageWidth, 
									  pageHeights[pageIndex]));

			// Print this page
			printPanel.printAll(g2d);
			
			figHeight = pageHeights[pageIndex];
			
			// With an odd page count, the last sheet has only a left column.
			if (pageStarts.length > pageIndex + 1) {
				// second column is also to be printed
				
				if (pageIndex + 1 == 1) {
					// The next page is going to start with
					// the list title, so translate accordingly
					int diff = treePanel.getSize().height;
					// Shifting up by figHeight brings pageStarts[1] to the sheet top, and diff
					// pushes it below the title. Example: figHeight 600 and title 40 draw content
					// from y=600 at sheet y=40.
					g2d.translate(pageWidth / 2, -figHeight + diff);
					
					g2d.setClip(new Rectangle(0, pageStarts[pageIndex + 1], 
											  pageWidth / 2, 
											  pageHeights[pageIndex + 1]));
					
					// Print this page
					printPanel.printAll(g2d);
					
					// Translate back in preparation of footer
					g2d.translate(-pageWidth / 2, figHeight - diff);
					
					// Use the taller column, including the title offset, so the footer clip starts
					// below both.
					if (pageHeights[pageIndex + 1] + diff > figHeight) {
						figHeight = pageHeights[pageIndex + 1] + diff;
					}
				} else {
					g2d.translate(pageWidth / 2, -figHeight);
					
					// Force clipping to shut down writing outside this area.
					g2d.setClip(new Rectangle(0, pageStarts[pageIndex + 1], 
											  pageWidth / 2, 
											  pageHeights[pageIndex + 1]));
					
					// Print this page
					printPanel.printAll(g2d);
					
					// Translate back to leave the graphics with the footer
					g2d.translate(-pageWidth / 2, figHeight);
		
					if (pageHeights[pageIndex + 1] > figHeight) {
						figHeight = pageHeights[pageIndex + 1];
					}
				}
			}
		}

		// Clip to the footer area.
		g2d.setClip(new Rectangle(0, pageStarts[pageIndex] + figHeight, 
								  pageWidth, pageBodyHeight - figHeight 
								  + 30 + pageBodyHeight));
		
		// Clear the background to white.
		g2d.setColor(Color.white);
		g2d.fillRect(0, pageStarts[pageIndex] + figHeight, pageWidth, 
					 pageBodyHeight + 30);

		g2d.setColor(Color.black);

		// Print the footer
		String footer = new StringBuffer().append(ShoppingList.menuProductName).
			append(" (").append(ShoppingList.websiteUrl).append("), ").
			append(DateFormat.getDateInstance().format(new Date())).append(", ").
			append(ShoppingList.getLocalizedString("page")).
			append(String.valueOf(pageIndexOriginal + 1)).toString();
			
		g2d.setFont(g2d.getFont().deriveFont(Font.ITALIC, 9f));
		
		FontMetrics fontMetrics = g2d.getFontMetrics();
		// Right-aligned, with the baseline raised by the descent so the text ends at the bottom of
		// the band.
		g2d.drawString(footer, 
					   pageWidth - fontMetrics.stringWidth(footer), 
					   pageStarts[pageIndex] + pageBodyHeight + 30 - 
					   fontMetrics.getDescent());
			
		// Tell the caller that this page is part of the printed document. 
        return PAGE_EXISTS;

	}

	/**
	 * Return the total number of pages for this document. 
	 * We use pageStarts == null to determine if we already finished
	 * the pagination. If pagination is not finished, force it. 
	 */
	public int getNumberOfPages() {
		if (pageStarts == null) {
			computePages();
		}
		
		// Only the exact value "false" selects one page per sheet here and in print.
		if (ShoppingList.getPreference("twoColumnsPrint").equals("false")) {
			return pageStarts.length;
		} else {
			// The sheet count rounds up: 5 list pages give 3 sheets.
			return (pageStarts.length / 2) + (pageStarts.length % 2);
		}
	}

	public PageFormat getPageFormat(int i) {
		return pageFormat;
	}

	public Printable getPrintable(int i) {
		return this;
	}

	/**
	 * Only the root's direct children are expanded; deeper nodes keep their state. The model must
	 * be a DefaultTreeModel.
	 */
	private void expandAll() {
		Object[] temp = new Object[2];
		temp[0] = root;
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel(); 
		for (int c = 0; c < model.getChildCount(root); c++) {
				temp[1] = model.getChild(root, c);
				tree.expandPath(new TreePath(temp));
		}
	}

	public void disposeWindow() {
		// The print window exists only after computePages has run.
		if (printWindow != null) {
			printWindow.dispose();
		}
	}
	
}
