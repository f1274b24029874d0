/*
 * Forwards tree model events to the two tables of the owning panel. Events whose parent node is a
 * Category3 go to the group table, and all others go to the item table. The event's child indices
 * become one row range from the first index to the last. A structure change first copies the tree
 * model's filter state into the editor's extended mode when the two differ.
 */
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
	// The range runs from the first index to the last, so indices {2, 3, 5} update rows 2 to 5,
	// including row 4, which did not change.
	int last = changed[changed.length - 1];

	// The node that holds the changed children decides the target: a Category3 parent means group
	// rows, any other parent means item rows.
	if (e.getTreePath().getLastPathComponent() instanceof Category3) {
	    ShoppingListPanel.getGroupTable(owner).fireTableRowsUpdated(first,last);
	} else {
            ShoppingListPanel.getItemTable(owner).fireTableRowsUpdated(first,last);
	}
    }

    public void treeNodesInserted(TreeModelEvent e) {
	int[] changed = e.getChildIndices();
	int first = changed[0];
	int last = changed[changed.length - 1];

	if (e.getTreePath().getLastPathComponent() instanceof Category3) {
	    ShoppingListPanel.getGroupTable(owner).fireTableRowsInserted(first,last);
	} else {
            ShoppingListPanel.getItemTable(owner).fireTableRowsInserted(first,last);
	}
    }

    public void treeNodesRemoved(TreeModelEvent e) {
	int[] changed = e.getChildIndices();
	int first = changed[0];
	int last = changed[changed.length - 1];

	if (e.getTreePath().getLastPathComponent() instanceof Category3) {
	    ShoppingListPanel.getGroupTable(owner).fireTableRowsDeleted(first,last);
	} else {
            ShoppingListPanel.getItemTable(owner).fireTableRowsDeleted(first,last);
	}
    }

    public void treeStructureChanged(TreeModelEvent e) {

        // Keep the filter state in sync with the tree model.
        if (ShoppingListPanel.getTreeModel(owner).isFilterEnabled() != ShoppingListPanel.getEditor(owner).isExtendedMode()) {
            // The flag is raised only for the duration of the setExtendedMode call and lowered
            // right after it.
            owner.suspended = true;
            ShoppingListPanel.getEditor(owner).setExtendedMode(ShoppingListPanel.getTreeModel(owner).isFilterEnabled());
            owner.suspended = false;
        }

	if (e.getTreePath().getLastPathComponent() instanceof Category3) {
	    ShoppingListPanel.getGroupTable(owner).fireTableStructureChanged();
	} else {
            ShoppingListPanel.getItemTable(owner).fireTableStructureChanged();
	}
    }
}
