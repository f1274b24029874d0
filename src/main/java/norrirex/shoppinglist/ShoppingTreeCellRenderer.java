/*
 * Picks one of three shared renderer components by node type, refills it for the cell and returns
 * it. ListItem nodes go to the folder renderer with a stripe flag, GroupNode nodes go to the item
 * renderer, and every other value is cast to Category3 and its notes are shown as label text.
 */
package norrirex.shoppinglist;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

public class ShoppingTreeCellRenderer implements TreeCellRenderer {
	private MenuListener folderRenderer;
	private ItemCallback itemRenderer;
	private TextHolder labelRenderer;
	private boolean striped = true;
	private boolean topLevelChildren;
	public ShoppingTreeCellRenderer(MenuListener itemListRow
		, ItemCallback itemCallback
		 , TextHolder label, boolean aTopLevelChildren) {
		folderRenderer = itemListRow;
		itemRenderer = itemCallback;
		labelRenderer = label;
		topLevelChildren = aTopLevelChildren;
	}
	public Component getTreeCellRendererComponent(
		JTree tree,
		Object value,
		boolean selected,
		boolean expanded,
		boolean leaf,
		int row,
		boolean hasFocus) {
		if (value instanceof ListItem) {
			folderRenderer.onItemAdded((ListItem)value);
			TreeModel model = tree.getModel();
			// With top-level children, the stripe follows the node's index in its parent, so index
			// 0 is striped and index 1 is not. Otherwise it counts rows below the parent: row 5
			// under a parent at index 2 gives 5-2-1=2, which is even, so the row is striped.
			if (topLevelChildren)
				striped = model.getIndexOfChild(((TreeNode)value).getParent(),value) % 2 == 0;
			else {
				TreeNode parentNode =  ((TreeNode)value).getParent();
				striped = (row - model.getIndexOfChild(parentNode.getParent(), parentNode) - 1) % 2 == 0;
			}
			folderRenderer.setBusy(striped);
			folderRenderer.setReadOnly(selected);
			return (java.awt.Component)folderRenderer;
		}
		if (value instanceof GroupNode) {
			itemRenderer.onItem((GroupNode)value);
			striped = true;
			return (java.awt.Component)itemRenderer;
		}
		
		// Any other node type fails here with a ClassCastException.
		Category3 cb = (Category3)value;
		labelRenderer.setText(cb.getNotes());
		return (java.awt.Component)labelRenderer;
	}
}
