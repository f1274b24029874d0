package norrirex.shoppinglist;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The items of the recipes checked in an inventory tree: one node per
 * checked recipe, with one child node per item of the recipe.
 * Rebuilt whenever the inventory tree changes.
 */
public class ShoppingTreeModel2 extends DefaultTreeModel implements TreeModelListener {
	private InventoryTreeModel source;

	public ShoppingTreeModel2(InventoryTreeModel source) {
		super(new DefaultMutableTreeNode());
		this.source = source;
		source.addTreeModelListener(this);
		rebuild();
	}

	private void rebuild() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		Vector recipes = ((CheckNode) source.getRoot()).getSelectedLeaves();
		for (int i = 0; i < recipes.size(); i++) {
			Recipe recipe = (Recipe) recipes.elementAt(i);
			DefaultMutableTreeNode recipeNode = new DefaultMutableTreeNode(recipe);
			Vector items = recipe.getItems();
			for (int j = 0; j < items.size(); j++)
				recipeNode.add(new DefaultMutableTreeNode(items.elementAt(j)));
			root.add(recipeNode);
		}
		setRoot(root);
	}

	/**
	 * Tells the listeners in the order they were added, so that the tree
	 * has taken the new nodes before its owner expands them again.
	 */
	protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		TreeModelListener[] listeners = getTreeModelListeners();
		TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
		// getTreeModelListeners() lists the last added first
		for (int i = listeners.length - 1; i >= 0; i--)
			listeners[i].treeStructureChanged(e);
	}

	public void treeNodesChanged(TreeModelEvent e) {
		rebuild();
	}

	public void treeNodesInserted(TreeModelEvent e) {
		rebuild();
	}

	public void treeNodesRemoved(TreeModelEvent e) {
		rebuild();
	}

	public void treeStructureChanged(TreeModelEvent e) {
		rebuild();
	}
}
