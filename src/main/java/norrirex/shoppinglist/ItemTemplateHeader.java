/*
 * Builds a single header row of column titles for the ingredient template: an empty spacer, then
 * the item, comment, unit and main-column labels, with background colors alternating between gray
 * and white. The labels sit in an inner panel whose preferred width is read from maxWidth on every
 * layout pass. setWidth updates that field and revalidates so the row resizes, and
 * setMainColumnHidden toggles the last column the same way.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The header bar of ingredient template
 */

public class ItemTemplateHeader extends GridBagPanel implements WidthListener {

	private Color headerColor = new Color(230,230,230);
	private Color altHeaderColor = Color.white;
	private JLabel mainColumnLabel;
	private JLabel emptyLabel;
	private JLabel itemLabel;
	private JLabel commentLabel;
	private JLabel unitLabel;
	private int maxWidth;

	/**
	 * Creates the header bar with column labels
	 * @param isTemplateEdit set to true to hide the main column
	 * @param maxWidth the total available width for display
	 */
	public ItemTemplateHeader(boolean isTemplateEdit, int maxWidth) {
		this.maxWidth = maxWidth;
		// Incremented after each label is added, so the labels take adjacent grid columns in the
		// order they are created.
		int gridX = 0;
		// Panel sized to the available width
		GridBagPanel tabPanel = new GridBagPanel() {
			// Reads the outer field at each layout rather than at construction, so a later
			// setWidth takes effect; 5 pixels are held back from the available width, and the
			// height stays the natural one.
			public Dimension getPreferredSize() {
				return new Dimension(
						ItemTemplateHeader.this.maxWidth - 5,
						super.getPreferredSize().height
				);
			}
		};
		emptyLabel = new FixedWidthLabel("", 0);
		emptyLabel.setOpaque(false);
		tabPanel.addComponent(emptyLabel, gridX++, 0, 1, 1,
				0, 0, 0.0, 1.0,
				1);
		itemLabel = new FixedWidthLabel(ShoppingList.getLocalizedString("itemTemplateColumnTitle"), 
				0, 200);
		itemLabel.setBackground(headerColor);
		itemLabel.setOpaque(true);
		tabPanel.addComponent(itemLabel, gridX++, 0, 1, 1, 0,
				0, 0.0, 1.0, 1);
		commentLabel = new JLabel(ShoppingList.getLocalizedString("commentTemplateColumnTitle"), SwingConstants.CENTER);
		commentLabel.setBackground(altHeaderColor);
		commentLabel.setOpaque(true);
		tabPanel.addComponent(commentLabel, gridX++, 0, 1, 1,
				0, 0, 1.0, 1.0,
				1);
		unitLabel = new FixedWidthLabel(ShoppingList.getLocalizedString("SLUnitTemplateColumnTitle"), 0, 90);
		unitLabel.setBackground(headerColor);
		unitLabel.setOpaque(true);
		tabPanel.addComponent(unitLabel, gridX++, 0, 1, 1, 0,
				0, 0.0, 1.0, 1);
		mainColumnLabel = new FixedWidthLabel(ShoppingList.getLocalizedString("isMainTemplateColumnTitle"), 0, 40);
		mainColumnLabel.setBackground(altHeaderColor);
		mainColumnLabel.setOpaque(true);
		// The label is hidden rather than left out, so setMainColumnHidden can show it again
		// without rebuilding the row.
		mainColumnLabel.setVisible(!isTemplateEdit);
		tabPanel.addComponent(mainColumnLabel, gridX++, 0, 1, 1, 0,
				0, 0.0, 1.0, 1);
		addComponent(tabPanel, 0, 0, 1, 1,
				0, 0, 0.0, 1.0,
				0);
	}

	public void setWidth(int newWidth) {
		maxWidth = newWidth;
		// Needed because the new width only applies when layout asks the inner panel for its
		// preferred size again.
		revalidate();
	}

	public void setMainColumnHidden(boolean hidden) {
		mainColumnLabel.setVisible(!hidden);
		revalidate();
	}

}
