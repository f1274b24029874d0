/*
 * Small white sample of the printed list, driven by FontSettingsPanel. The constructor builds a
 * fixed tree from localized sample strings, with a footnote label below it. Each call to
 * refreshPreview reads the settings panel's fields, rolls back sizes that do not parse, and
 * applies the chosen fonts and colors to the tree's renderers and to the footnote.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class PreviewPanel extends JPanel {

	JTree previewTree;
	JLabel footnoteLabel;
	ColorableLabel textRenderer;
	SubtitleRenderer subtitleRenderer;
	LimitedTextField titleRenderer;
	
	/**
	 * Only read inside refreshPreview; the constructor just stores it, so the constructor can run
	 * before the settings panel has built its fields.
	 */
	private final FontSettingsPanel outer;
	
	public PreviewPanel(FontSettingsPanel outer) {
		this.outer = outer;
		setLayout(new BorderLayout());
		setBackground(Color.white);

		setBorder(BorderFactory.createLineBorder(Color.black));

		// The sample model is built only from localized strings, so the preview does not depend on
		// the user's own lists.
		Category3 previewRoot = new Category3(0, ShoppingList.getDefaultLocale(), "", "");

		previewRoot.setNotes(ShoppingList.getLocalizedString("sampleTitle"));
		previewRoot.addCategory(0, ShoppingList.getLocalizedString("sampleSubtitle"), false);
		previewRoot.updateCategoryAt(0, ShoppingList.getLocalizedString("sampleText1"), "", false);
		previewRoot.updateCategoryAt(0, ShoppingList.getLocalizedString("sampleText2"), "", false);
		previewRoot.updateCategoryAt(0, ShoppingList.getLocalizedString("sampleText3"), "", false);

		previewTree = new JTree();
		// A row height of 0 makes each row take its height from the renderer, so rows grow with
		// larger font sizes.
		previewTree.setRowHeight(0);
		previewTree.setEditable(false);
		previewTree.setModel(new DefaultTreeModel(previewRoot));

		textRenderer = new ColorableLabel(" ");
		subtitleRenderer = new SubtitleRenderer(" ");
		// These renderer components are kept in fields so refreshPreview can restyle them in
		// place.
		titleRenderer = new LimitedTextField(" ");
		
		previewTree.setCellRenderer(new ShoppingTreeCellRenderer(textRenderer, subtitleRenderer, titleRenderer, true));
		previewTree.setOpaque(false);

		footnoteLabel = new JLabel(ShoppingList.getLocalizedString("sampleFootnote"));
		
		add(previewTree, BorderLayout.CENTER);
		add(footnoteLabel, BorderLayout.SOUTH);
		// Expands the path down to category 0 so its sample rows are visible without any clicking.
		previewTree.expandPath(new TreePath(new Object[] {previewRoot, previewRoot.getCategory(0)}));
	}

	/**
	 * A fixed size that does not change with the chosen fonts.
	 */
	@Override public Dimension getPreferredSize() {
		return new Dimension(200, 130);
	}

	/**
	 * Uses the same rollback as apply, but a size that parses also becomes the new rollback value;
	 * typing "16" and later "x" restores "16". The cooking view size is neither checked nor shown
	 * here.
	 */
	public void refreshPreview() {
		try {
			Integer.parseInt(outer.titleSizeField.getText());
			
			outer.titleSizeDefault = outer.titleSizeField.getText();
		} catch (NumberFormatException exn) {
			// If current content is not a number, rollback to previous text
			outer.titleSizeField.setText(outer.titleSizeDefault);
		}
		try {
			Integer.parseInt(outer.subtitleSizeField.getText());
			
			outer.subtitleSizeDefault = outer.subtitleSizeField.getText();
		} catch (NumberFormatException exn) {
			// If current content is not a number, rollback to previous text
			outer.subtitleSizeField.setText(outer.subtitleSizeDefault);
		}
		try {
			Integer.parseInt(outer.textSizeField.getText());
			
			outer.textSizeDefault = outer.textSizeField.getText();
		} catch (NumberFormatException exn) {
			// If current content is not a number, rollback to previous text
			outer.textSizeField.setText(outer.textSizeDefault);
		}
		try {
			Integer.parseInt(outer.footnoteSizeField.getText());
			
			outer.footnoteSizeDefault = outer.footnoteSizeField.getText();
		} catch (NumberFormatException exn) {
			// If current content is not a number, rollback to previous text
			outer.footnoteSizeField.setText(outer.footnoteSizeDefault);
		}
		
		// After the checks above, each of the four size fields holds its last accepted text.
		Font titleFont = UiUtil.createFont((String) outer.titleFamilyBox.getSelectedItem(), outer.indexToStyle(outer.titleStyleBox.getSelectedIndex()),
				Integer.parseInt(outer.titleSizeField.getText()));
		titleRenderer.setFont(titleFont);
		titleRenderer.setForeground(((ColorIcon) outer.textColorButton.getIcon()).getColor());
		
		Font subtitleFont = UiUtil.createFont((String) outer.subtitleFamilyBox.getSelectedItem(), outer.indexToStyle(outer.subtitleStyleBox.getSelectedIndex()),
				Integer.parseInt(outer.subtitleSizeField.getText()));
		subtitleRenderer.setFont(subtitleFont);
		subtitleRenderer.setForeground(((ColorIcon) outer.textColorButton.getIcon()).getColor());

		Font textFont = UiUtil.createFont((String) outer.textFamilyBox.getSelectedItem(), outer.indexToStyle(outer.textStyleBox.getSelectedIndex()),
				Integer.parseInt(outer.textSizeField.getText()));

		textRenderer.setFont(textFont);
		// Every text kind uses the one text color; only the text lines also get the background
		// line color.
		textRenderer.setCustomBackground(((ColorIcon) outer.backgroundLineColorButton.getIcon()).getColor());
		textRenderer.setForeground(((ColorIcon) outer.textColorButton.getIcon()).getColor());

		Font footnoteFont = UiUtil.createFont((String) outer.footnoteFamilyBox.getSelectedItem(), outer.indexToStyle(outer.footnoteStyleBox.getSelectedIndex()),
				Integer.parseInt(outer.footnoteSizeField.getText()));
		footnoteLabel.setFont(footnoteFont);
		footnoteLabel.setForeground(((ColorIcon) outer.textColorButton.getIcon()).getColor());
		
		// Installing a fresh renderer and calling treeDidChange makes the tree lay out its rows
		// again, so row heights follow the new fonts.
		previewTree.setCellRenderer(new ShoppingTreeCellRenderer(textRenderer, subtitleRenderer, titleRenderer, true));
		previewTree.treeDidChange();
	}
}
