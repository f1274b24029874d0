/*
 * Draws a one-row header over an ingredient tree: a transparent spacer matching the tree's child
 * indentation, then quantity, name and comment titles shaded grey, white and grey in turn. The
 * spacer width is fixed once, in the constructor, from the tree's UI. The preferred width comes
 * from the width field, so the owner can keep the header as wide as the tree.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicTreeUI;

//------------------------------------------------------------
//
//   IngredientHeader
//

public class IngredientHeader extends GridBagPanel {


    private Color headerColor = new Color(230, 230, 230);
    private Color backgroundColor = Color.white;

    private JLabel indentLabel;
    private JLabel nameLabel;
    private JLabel quantityLabel;
    private JLabel commentLabel;

    private JTree tree;
    private int width;



//------------------------------------------------------------
//   Constructor
//

    public IngredientHeader(JTree tree, int width) {

        super();

        this.tree = tree;
        this.width = width;

        int x = 0;

        // Needs the tree field assigned above, because computeIndent reads it.
        indentLabel = new FixedWidthLabel("", computeIndent());
        indentLabel.setOpaque(false);
        addComponent(indentLabel, x++, 0, 1, 1, 0, 0, 0.0, 1.0,
            1);

        // Columns are placed left to right by x, so quantity comes before name even though the
        // fields list name first.
        quantityLabel = new FixedWidthLabel(ShoppingList.getLocalizedString(
            "ingredientQuantityUnitColumnTitle"), SwingConstants.CENTER, 130);
        quantityLabel.setBackground(headerColor);
        quantityLabel.setOpaque(true);
        addComponent(quantityLabel, x++, 0, 1, 1, 0, 0, 0.0, 1.0,
            1);

        nameLabel = new FixedWidthLabel(ShoppingList.getLocalizedString(
            "ingredientNameColumnTitle"), SwingConstants.CENTER, 200);
        nameLabel.setBackground(backgroundColor);
        nameLabel.setOpaque(true);
        addComponent(nameLabel, x++, 0, 1, 1, 0, 0, 0.0, 1.0,
            1);

        // A plain JLabel rather than a fixed-width one, so its width is left to the layout.
        commentLabel = new JLabel(ShoppingList.getLocalizedString(
            "ingredientCommentColumnTitle"), SwingConstants.CENTER);
        commentLabel.setBackground(headerColor);
        commentLabel.setOpaque(true);
        addComponent(commentLabel, x++, 0, 1, 1, 0, 0, 1.0, 1.0,
            1);

    }


//------------------------------------------------------------
//   getPreferredSize
//

    public Dimension getPreferredSize() {
        return new Dimension(width, super.getPreferredSize().height);
    }


//------------------------------------------------------------
//   computeIndent
//

    private int computeIndent() {
        // Right plus left child indent plus 5; e.g. indents of 13 and 7 give 25 pixels. A tree
        // whose UI is not a BasicTreeUI makes the cast throw ClassCastException.
        return ((BasicTreeUI) tree.getUI()).getRightChildIndent() +
            ((BasicTreeUI) tree.getUI()).getLeftChildIndent() + 5;
    }


//------------------------------------------------------------
//   setWidth
//

    public void setWidth(int width) {
        // Used on the next getPreferredSize call; no revalidation happens here.
        this.width = width;
    }


}
