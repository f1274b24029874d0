/*
 * Draws a one-row header over a favorites tree: a transparent spacer as wide as the tree's child
 * indentation, then a grey name title and a white URL title that takes the rest of the row. The
 * preferred width comes from the width field rather than from the labels, so the owner can keep
 * the header as wide as the tree.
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
//   FavoritesHeader
//

public class FavoritesHeader extends GridBagPanel {


    private Color headerColor = new Color(230, 230, 230);
    private Color backgroundColor = Color.white;

    private JLabel indentLabel;
    private JLabel nameLabel;
    private JLabel urlLabel;

    private JTree tree;
    private int width;



//------------------------------------------------------------
//   Constructor
//

    public FavoritesHeader(JTree tree, int width) {

        super();

        this.tree = tree;
        this.width = width;

        int x = 0;

        // Needs the tree field set first, since computeIndent reads it.
        indentLabel = new FixedWidthLabel("", computeIndent());
        indentLabel.setOpaque(false);
        addComponent(indentLabel, x++, 0, 1, 1, 0, 0, 0.0, 1.0,
            1);

        nameLabel = new FixedWidthLabel(ShoppingList.getLocalizedString(
            "favoriteNameColumnTitle"), SwingConstants.CENTER, 200);
        nameLabel.setBackground(headerColor);
        nameLabel.setOpaque(true);
        addComponent(nameLabel, x++, 0, 1, 1, 0, 0, 0.0, 1.0,
            2);

        urlLabel = new JLabel(ShoppingList.getLocalizedString(
            "favoriteURLColumnTitle"), SwingConstants.CENTER);
        urlLabel.setBackground(backgroundColor);
        urlLabel.setOpaque(true);
        addComponent(urlLabel, x++, 0, 1, 1, 0, 0, 1.0, 1.0,
            2);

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
        // Sum of the UI's right and left child indents plus 5; e.g. indents of 13 and 7 give a
        // 25-pixel spacer. Throws ClassCastException if the tree's UI is not a BasicTreeUI.
        return ((BasicTreeUI) tree.getUI()).getRightChildIndent() +
            ((BasicTreeUI) tree.getUI()).getLeftChildIndent() + 5;
    }


//------------------------------------------------------------
//   setWidth
//

    public void setWidth(int width) {
        // Takes effect on the next getPreferredSize call; nothing is revalidated here.
        this.width = width;
    }


}
