/*
 * Picks one of four reusable row components for each tree cell, based on the value's type: check
 * nodes, tree nodes holding a Recipe, tree nodes holding a ShoppingListItem, and anything else
 * shown as text. The same instances are returned for every cell, so each call refills the chosen
 * one with the current value.
 */
package norrirex.shoppinglist;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Renders check nodes, recipes, shopping list items and other objects of the
 * same tree, with the same rows the MixedTreeCellEditor uses to edit them.
 */
public class NodeRenderer implements TreeCellRenderer {
	/**
	 * Created once and shared by all matching cells.
	 */
	private ShoppingCheckRow nodeRenderer;
	private ServingsPanel recipeRenderer;
	private IngredientRow3 itemRenderer;
	private JLabel textRenderer;

	public NodeRenderer(int width) {
		nodeRenderer = new ShoppingCheckRow(width, false);
		recipeRenderer = new ServingsPanel(width, false);
		itemRenderer = new IngredientRow3("", 0.0, "", "", false, width);
		textRenderer = new FixedWidthLabel("", width);
	}

	/**
	 * Change the width for the next rendering.
	 */
	public void setMode(int width) {
		nodeRenderer.setWidth(width);
		recipeRenderer.setWidth(width);
		// The check and servings rows are resized in place, but the ingredient row and the text
		// label are replaced by new instances of the new width.
		itemRenderer = new IngredientRow3("", 0.0, "", "", false, width);
		textRenderer = new FixedWidthLabel("", width);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
		boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if (value instanceof CheckNode) {
			nodeRenderer.setItem((CheckNode)value);
			return nodeRenderer;
		}
		if (value instanceof DefaultMutableTreeNode) {
			Object userObj = ((DefaultMutableTreeNode)value).getUserObject();
			if (userObj instanceof Recipe) {
				recipeRenderer.setRecipe((Recipe)userObj);
				return recipeRenderer;
			}
			if (userObj instanceof ShoppingListItem) {
				// A row whose path has 3 elements gets level 1 and is shifted by the UI's left
				// plus right child indent. Top-level rows (path count 2) and rows without a path
				// are not shifted.
				int indentLevel = 0;
				TreePath rowPath = tree.getPathForRow(row);
				if (rowPath != null)
					indentLevel = rowPath.getPathCount() - 2;
				int indentX = 0;
				if (indentLevel > 0)
					indentX = ((BasicTreeUI)tree.getUI()).getRightChildIndent() + ((BasicTreeUI)tree.getUI()).getLeftChildIndent();
				itemRenderer.itemAdded((ShoppingListItem)userObj);
				itemRenderer.onRowChanged(indentX * indentLevel);
				itemRenderer.onEnabledChanged(selected);
				return itemRenderer;
			}
			// A node without a user object shows the text NULL.
			textRenderer.setText(userObj == null ? "NULL" : userObj.toString());
			return textRenderer;
		}
		textRenderer.setText(value.toString());
		return textRenderer;
	}
}
