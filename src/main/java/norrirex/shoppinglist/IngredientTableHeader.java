package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicTreeUI;

/**
 * The column headers for an ingredient tree.  The widths of most
 * columns are constant while the comment column expands to fill any
 * additional space.
 */
public class IngredientTableHeader extends GridBagPanel {
    /** gray color */
    private Color grayColor = new Color(230, 230, 230),
    /** white color */
    	whiteColor = Color.white;
    /** first column is empty for tree indents */
    private JLabel emptyHeader,
    /** name column header */
	nameHeader,
	/** quantity column header */
	quantityHeader,
	/** unit column header */
	unitHeader,
	/** comment column header */
	commentHeader,
	/** weight column header */
	weightHeader;
    private JTree tree;
    private int width;
	
	/**
	 * Create an IngredientTableHeader.
     * @param tree data tree
     * @param width initial width of header
	 */
	public IngredientTableHeader(JTree tree, int width) {
        
        // The tree must be assigned before getIndentWidth runs on the next lines.
        this.tree = tree;
        this.width = width;
        int col = 0;
        // The empty first column is as wide as the tree's indent, so the name header lines up with
        // the text of first-level nodes.
        emptyHeader = new FixedWidthLabel("", getIndentWidth());
        emptyHeader.setOpaque(false);
        addComponent(emptyHeader, col++, 0, 1, 1, 
        	0, 0,
        	0, 1.0, 1);
		
		nameHeader = new FixedWidthLabel(
            ShoppingList.getLocalizedString("ingredientNameColumnTitle"), 
            SwingConstants.CENTER, 200); 
		// The header backgrounds alternate gray and white across the columns.
		nameHeader.setBackground(grayColor);
		nameHeader.setOpaque(true);
		addComponent(nameHeader, col++, 0, 1, 1, 
			0, 0,
		 	0, 1.0, 1);		

		quantityHeader = new FixedWidthLabel(
            ShoppingList.getLocalizedString("ingredientQuantityColumnTitle"), 
            SwingConstants.CENTER, 60); 
		quantityHeader.setBackground(whiteColor);
		quantityHeader.setOpaque(true);
		addComponent(quantityHeader, col++, 0, 1, 1, 
			0, 0,
		 	0, 1.0, 1);

		unitHeader = new FixedWidthLabel(
            ShoppingList.getLocalizedString("ingredientUnitColumnTitle"), 
            SwingConstants.CENTER, 90); 
		unitHeader.setBackground(grayColor);
		unitHeader.setOpaque(true);
		addComponent(unitHeader, col++, 0, 1, 1, 
			0, 0,
		 	0, 1.0, 1);
		
		commentHeader = new JLabel(
            ShoppingList.getLocalizedString("ingredientCommentColumnTitle"), 
            SwingConstants.CENTER);
		commentHeader.setBackground(whiteColor);
		commentHeader.setOpaque(true);
		// Only the comment column gets a nonzero horizontal weight (1.0, all others 0), so any
		// extra width goes to it.
		addComponent(commentHeader, col++, 0, 1, 1, 
			0, 0,
		 	1.0, 1.0, 1);

		weightHeader = new FixedWidthLabel(
            ShoppingList.getLocalizedString("ingredientWeightColumnTitle"),
            SwingConstants.CENTER, 123);
		weightHeader.setBackground(grayColor);
		weightHeader.setOpaque(true);
		addComponent(weightHeader, col++, 0, 1, 1, 
			0, 0,
		 	0, 1.0, 1);
	}

    /**
     * Get the preferred size of this header panel.  The width
     * is the width set for this header, while the height is
     * calculated by the layout manager.
     */
    public Dimension getPreferredSize() {
        // The width comes from the field rather than the layout. A value set through setWidth
        // takes effect the next time the preferred size is queried.
        return new Dimension(width, super.getPreferredSize().height);
    }
    
    /**
     * Get the amount of space to the left of the name
     * column at which the indent of the first
     * level of parent nodes will start.
     * @return indent width, in pixels
     */
    private int getIndentWidth() {
        // This assumes the tree's UI extends BasicTreeUI; any other UI throws ClassCastException.
        // The 5 pixels are added on top of both child indents.
        return 5 + ((BasicTreeUI)tree.getUI()).getRightChildIndent() +
            ((BasicTreeUI)tree.getUI()).getLeftChildIndent();
    }
    
    public void setWidth(int width) {
        this.width = width;
    }
}
