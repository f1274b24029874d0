/*
 * Shows a ShoppingTreeModel2, built from another tree's inventory model, as an editable tree with
 * no root or handles, whose rows are drawn and edited by NodeRenderer and MixedTreeCellEditor. The
 * tree listens to its own model and reapplies expansion after every model event. Items with a
 * custom match open or close according to their in-plan flag, and every other node is kept open.
 * The editor calls back through three interfaces: onIndexSelected and onIndexDeselected move
 * editing to the previous or next row, onCheckChanged opens or closes an item's match, and
 * onValueChanged recomputes the match and rebuilds the structure later on the event thread.
 */
package norrirex.shoppinglist;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ObjectTree extends JTree implements Resettable, TreeModelListener, IndexListener, EditListener {
    ShoppingTreeModel2 treeModel;
    NodeRenderer renderer = null;
    MixedTreeCellEditor editor = null;

    public ObjectTree(ExpandableTree head, int mode) {
        treeModel = new ShoppingTreeModel2((InventoryTreeModel)head.getModel());
        setToggleClickCount(0);
        setLargeModel(true);
        setModel(treeModel);
        treeModel.addTreeModelListener(this);
        renderer = new NodeRenderer(mode);
        editor = new MixedTreeCellEditor(mode);
        editor.setFormat((IndexListener)this);
        editor.setOptions((EditListener)this);
        editor.setRecipeFilter((Resettable)this);
        setCellRenderer(renderer);
        setCellEditor(editor);
        ((BasicTreeUI)getUI()).setLeftChildIndent(0);
        ((BasicTreeUI)getUI()).setCollapsedIcon(null);
        ((BasicTreeUI)getUI()).setExpandedIcon(null);
        // A row height of zero lets each row be as tall as its renderer asks, so rows can differ
        // in height.
        setRowHeight(0);
        setEditable(true);
        setOpaque(false);
        // When editing is interrupted, for example by a selection change, the value is committed
        // rather than discarded.
        setInvokesStopCellEditing(true);
        setRootVisible(false);
        setShowsRootHandles(false);
        restoreExpansion();
    }

    public void restoreExpansion() {
        // getRowCount is read on every pass because expanding a row adds rows below it, and those
        // rows must be visited too.
        for (int i=0; i<getRowCount(); i++) {
            TreePath path = getPathForRow(i);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            if (node.getUserObject() instanceof ShoppingListItem) {
                ShoppingListItem pi = (ShoppingListItem)node.getUserObject();
                if (pi.hasCustomMatch()) {
                    if (pi.isShowInPlan()) 
                        expandRow(i);
                    else 
                        collapseRow(i);
                    // Re-reading the row keeps i on the same node after its children appear or
                    // vanish below it.
                    i = getRowForPath(path);
                }
            } else {
                expandRow(i);
                i = getRowForPath(path); /* expandRow invalidates all positions ahead in the list */
            }
        }
    }
    
    /**  
     * respond to a change of display mode 
     */
    public void applyDisplayMode(int mode) {
        // Focus leaves the tree and any edit ends before the renderer and editor switch mode, so
        // no open editor keeps the old format.
        transferFocusUpCycle();

        stopEditing();
        renderer.setMode(mode);
        editor.setDecimals(mode);
        treeDidChange();
    }

    public void fireStructureChanged() {
        // The rebuild is queued on the event thread, so it runs after the current event or edit
        // has finished.
        SwingUtilities.invokeLater(new Runnable() { 
                public void run() {
                    // The structure-changed event reaches this tree's treeStructureChanged, which
                    // reapplies expansion.
                    treeModel.treeStructureChanged(new TreeModelEvent(this, 
                                                                      getPathForRow(0)));
                }
            });
    }        
    
    public void reset() {
        transferFocusUpCycle();
        
        stopEditing();
        fireStructureChanged();
    }

    public void treeNodesChanged(TreeModelEvent event) {
        restoreExpansion();
    }

    public void treeNodesInserted(TreeModelEvent event) {
        restoreExpansion();
    }

    public void treeNodesRemoved(TreeModelEvent event) {
        restoreExpansion();
    }

    public void treeStructureChanged(TreeModelEvent event) {
        restoreExpansion();
    }

    public void onIndexSelected(int idx) {
        TreePath editingPath = getEditingPath();
        if (editingPath != null) {
            int row = getRowForPath(editingPath);
            // Only acts when a row exists above the one being edited; on row 0 editing stays where
            // it is.
            if (row > 0) {
                stopEditing();
                setSelectionRow(row - 1);
                scrollRowToVisible(row - 1);
                startEditingAtPath(getPathForRow(row - 1));
                // The editor receives the index only after editing has restarted on the new row.
                editor.setItemDecimals(idx);
            }
        }
    }

    public void onIndexDeselected(int idx) {
        TreePath editingPath = getEditingPath();
        if (editingPath != null) {
            int row = getRowForPath(editingPath);
            // Mirrors onIndexSelected but moves down; on the last row nothing changes.
            if (row < getRowCount() - 1) {
                stopEditing();
                setSelectionRow(row + 1);
                scrollRowToVisible(row + 1);
                startEditingAtPath(getPathForRow(row + 1));
                editor.setItemDecimals(idx);
            }
        }
    }

    /**
     * Linear scan of visible rows comparing by identity; returns -1 if the item is absent or
     * hidden inside a collapsed node.
     */
    private int rowOf(ShoppingListItem pi) {
        for (int i=0; i<getRowCount(); i++) {
            TreePath path = getPathForRow(i);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            if (node.getUserObject() == pi) {
                return i;
            }
        }
        return -1;
    }

    public void onCheckChanged(ShoppingListItem pi, boolean exp) {
        if (pi.hasCustomMatch()) {
            int i = rowOf(pi);
            if (i != -1) { 
                if (exp) {
                    expandRow(i);
                    // Once the row is open, each nested item of the match is opened or closed by
                    // its own in-plan flag, recursing down the match.
                    Enumeration e = ((IngredientItem)pi.getIngredient()).getMatch().getItems().elements();
                    while (e.hasMoreElements()) {
                        Object o = e.nextElement();
                        if (o instanceof ShoppingListItem) {
                            onCheckChanged((ShoppingListItem)o, ((ShoppingListItem)o).isShowInPlan());
                        }
                    }
                } else {
                    collapseRow(i);
                }
            }
        }
    }

    public void onValueChanged(ShoppingListItem pi, double value) {
        if (pi.hasCustomMatch()) {
            ((IngredientItem)pi.getIngredient()).findMatch(value, pi.getUnit());
            fireStructureChanged();
        }
    }
}
