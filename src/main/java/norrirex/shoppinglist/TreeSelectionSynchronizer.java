/*
 * Links two tables, groups on the left and the selected group's items on the right, to tree paths
 * of the form document, group, item. This lets tree-based code read and set their selection.
 * getPathNodes and getSelectedNodes read the current selection; selectNodes, selectPaths and
 * startEditing set it. Each setter selects the left group row before touching the right table.
 */
package norrirex.shoppinglist;

import javax.swing.JComponent;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeSelectionSynchronizer extends DualTablePane {
    ListEditorPanel owner;
    
    public TreeSelectionSynchronizer(ListEditorPanel owner,
                                     ItemTableModel3 leftData,
                                     DualCellEditor leftRowRenderer,
                                     DualCellEditor leftRowEditor,
                                     int leftRowHeight,
                                     int leftExpandedRowHeight,
                                     ItemTableModel rightData,
                                     DualCellEditor rightRowRenderer,
                                     DualCellEditor rightRowEditor,
                                     int rightRowHeight, 
                                     int rightExpandedRowHeight,
                                     JComponent header) {
        super(leftData, leftRowRenderer, leftRowEditor, leftRowHeight, leftExpandedRowHeight,
              rightData, rightRowRenderer, rightRowEditor, rightRowHeight, rightExpandedRowHeight,
              header);
        this.owner = owner;
    }

    /**
     * Path length follows how deep the selection goes: the document alone, the document and group,
     * or all three when an item is also selected.
     */
    public TreeNode[] getPathNodes() {
        GroupNode group = (GroupNode)getLeftSelectedValue();
        if (group != null) {
            ListItem item = (ListItem)getRightSelectedValue();
            if (item != null) 
                return new TreeNode[]{owner.getDocument(), group, item};
            else 
                return new TreeNode[]{owner.getDocument(), group};
        } else 
            return new TreeNode[]{owner.getDocument()};
    }
    
    public void selectNodes(TreeNode[] nodes, boolean scroll) {
        // Ignored unless the path starts at the owner's document; a group or item not found in its
        // table stops the walk at that level.
        if (nodes.length > 0 && nodes[0].equals(owner.getDocument())) {
            TreeNode group = null;
            if (nodes.length > 1) {
                group = (GroupNode)nodes[1];
                int idx = leftModel.indexOf(group);
                if (idx != -1) {
                    leftTable.setRowSelectionInterval(idx, idx);
                    if (scroll) 
                        leftTable.scrollRectToVisible(leftTable.getCellRect(idx, 0, false));
                    if (nodes.length > 2) {
                        TreeNode g = (ListItem)nodes[2];
                        int rowIdx = rightModel.indexOf(g);
                        if (rowIdx != -1) {
                            rightTable.setRowSelectionInterval(rowIdx, rowIdx);
                            if (scroll) 
                                rightTable.scrollRectToVisible(rightTable.getCellRect(rowIdx, 0, false));
                        }
                    }
                }
            }
        }
    }

    /**
     * Treats the first and last paths as the ends of a contiguous range, so every row between them
     * is selected even if it was not in paths.
     */
    public void selectPaths(TreePath[] paths) {
        if (paths.length > 0) {
            if (paths[0].getLastPathComponent() instanceof GroupNode) {
                int start = leftModel.indexOf(paths[0].getLastPathComponent());
                int end = leftModel.indexOf(paths[paths.length -1].getLastPathComponent());
                if (start != -1 && end != -1)
                    leftTable.setRowSelectionInterval(start, end);
            } else if (paths[0].getLastPathComponent() instanceof ListItem) {
                // For items, the group row is that of the first item's parent, and the item range
                // is then looked up in the right table.
                int leftIdx = leftModel.indexOf(((TreeNode)paths[0].getLastPathComponent()).getParent());
                if (leftIdx != -1) {
                    leftTable.setRowSelectionInterval(leftIdx, leftIdx);
                    int start = rightModel.indexOf(paths[0].getLastPathComponent());
                    int end = rightModel.indexOf(paths[paths.length -1].getLastPathComponent());
                    if (start != -1 && end != -1)
                        rightTable.setRowSelectionInterval(start, end);
                }
            }
        } else {
            // An empty array clears both tables.
            rightTable.clearSelection();
            leftTable.clearSelection();
        }
    }

    /**
     * Element 1 of the path is taken as the group, so the path must run document, group and
     * optionally item. The matching row is selected, scrolled into view and opened for editing in
     * column 0, and the editor precision is set to 0.
     */
    public void startEditing(TreePath lastCutItem) {
        Object last = lastCutItem.getLastPathComponent();
        if (last instanceof ListItem) {
            ListItem li = (ListItem)last;
            GroupNode parent = (GroupNode)lastCutItem.getPath()[1];
            int leftIdx = ((ItemTableModel3)leftModel).indexOf(parent);
            leftTable.setRowSelectionInterval(leftIdx, leftIdx);
            int rightIdx = ((ItemTableModel)rightModel).indexOf(li);
            rightTable.setRowSelectionInterval(rightIdx, rightIdx);
            rightTable.scrollRectToVisible(rightTable.getCellRect(rightIdx, 0, false));
            rightTable.editCellAt(rightIdx, 0);
            rightExpandedRenderer.setEditorPrecision(0);
        } else if (last instanceof GroupNode) {
            GroupNode list = (GroupNode)last;
            int leftIdx = ((ItemTableModel3)leftModel).indexOf(list);
            leftTable.setRowSelectionInterval(leftIdx, leftIdx);
            leftTable.scrollRectToVisible(leftTable.getCellRect(leftIdx, 0, false));
            leftTable.editCellAt(leftIdx, 0);
            leftExpandedRenderer.setEditorPrecision(0);
        }
    }

    /**
     * Right-hand selection wins, and the left table is read only when no item row is selected. Two
     * selected items give two ListItems; no items with one group selected gives that GroupNode.
     */
    public TreeNode[] getSelectedNodes() {
        AbstractTableModel model = rightModel;
        int[] rows = rightTable.getSelectedRows();
        if (rows.length == 0) {
            model = leftModel;
            rows = leftTable.getSelectedRows();
        }
        TreeNode[] nodes = new TreeNode[rows.length];
        for (int i=0; i<nodes.length; i++)
            nodes[i] = (TreeNode)model.getValueAt(rows[i], 0);
        return nodes;
    }
}
