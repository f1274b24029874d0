package norrirex.shoppinglist;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public class TreeTableModelSync implements TreeModelListener {
    private final ShoppingListPanel owner;

    public TreeTableModelSync(ShoppingListPanel owner) {
        this.owner = owner;
    }

    public void treeNodesChanged(TreeModelEvent e) {
	int[] changed = e.getChildIndices();
	int first = changed[0];
	int last = changed[changed.length - 1];

	if (e.getTreePath().getLastPathComponent() instanceof Category3) {
	    ShoppingListPanel.getCategoryTableModel(owner).fireTableRowsUpdated(first,last);
	} else {
            ShoppingListPanel.getListTableModel(owner).fireTableRowsUpdated(first,last);
	}
    }

    public void treeNodesInserted(TreeModelEvent e) {
	int[] changed = e.getChildIndices();
	int first = changed[0];
	int last = changed[changed.length - 1];

	if (e.getTreePath().getLastPathComponent() instanceof Category3) {
	    ShoppingListPanel.getCategoryTableModel(owner).fireTableRowsInserted(first,last);
	} else {
            ShoppingListPanel.getListTableModel(owner).fireTableRowsInserted(first,last);
	}
    }

    public void treeNodesRemoved(TreeModelEvent e) {
	int[] changed = e.getChildIndices();
	int first = changed[0];
	int last = changed[changed.length - 1];

	if (e.getTreePath().getLastPathComponent() instanceof Category3) {
	    ShoppingListPanel.getCategoryTableModel(owner).fireTableRowsDeleted(first,last);
	} else {
            ShoppingListPanel.getListTableModel(owner).fireTableRowsDeleted(first,last);
	}
    }

    public void treeStructureChanged(TreeModelEvent e) {

        // Keep the filter state in sync with the tree model.
        if (ShoppingListPanel.getTreeModel(owner).isFiltered() != ShoppingListPanel.getListView(owner).isFilterActive()) {
            owner.syncingFilter = true;
            ShoppingListPanel.getListView(owner).setFilterActive(ShoppingListPanel.getTreeModel(owner).isFiltered());
            owner.syncingFilter = false;
        }

	if (e.getTreePath().getLastPathComponent() instanceof Category3) {
	    ShoppingListPanel.getCategoryTableModel(owner).fireTableStructureChanged();
	} else {
            ShoppingListPanel.getListTableModel(owner).fireTableStructureChanged();
	}
    }
}
