package norrirex.shoppinglist;

import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/**
 * This implements a tree allowing compact display where labels have no spaces between them, and collapsing nodes can hide sublists of items.
 *
 * Rows are expanded or collapsed according to the state of their nodes whenever the model changes.
 */
public class ExpandableTree extends JTree implements ChangeListener, TreeModelListener {

  /**
   * The model holding the items of the tree.
   */
  InventoryTreeModel model;

  /**
   * The renderer of the tree's nodes.
   */
  NodeRenderer cellRenderer;

  /**
   * The editor of the tree's nodes.
   */
  MixedTreeCellEditor cellEditor;

	/**
	 * Constructs a tree with all the items presented in a compact, expandable tree.
	 */
public ExpandableTree(Vector items, boolean numbered, int decimals) {

		((BasicTreeUI)getUI()).setLeftChildIndent(0);
		((BasicTreeUI)getUI()).setCollapsedIcon(null);
		((BasicTreeUI)getUI()).setExpandedIcon(null);
		model = new InventoryTreeModel(items, numbered);
		setModel(model);
    model.addTreeModelListener(this);
		// A row height of 0 lets the renderer size each row on its own.
		setRowHeight(0);
		setEditable(true);
		setInvokesStopCellEditing(true);  // Commit right away

		// Load the custom cell renderer and editor
		cellRenderer = new NodeRenderer(decimals);
		cellEditor = new MixedTreeCellEditor(decimals);
		setCellRenderer(cellRenderer);
		setCellEditor(cellEditor);

		setRootVisible(false);

		setShowsRootHandles(false);

		expandRows();
		cellEditor.addChangeListener(this);
  }

	/**
	* Returns true if any of the recipes has checked items.
	*
	* @return  True if at least one of the items is taken.
	*/
	public boolean hasCheckedItems() {
		// Every element of the model's items must be a Recipe, or the cast throws.
		Vector items = model.getItems();
    for (int i=0; i<items.size(); i++)
			if (((Recipe)items.elementAt(i)).hasCheckedItems()) return true;
		return false;
	} // end hasCheckedItems

  /**
   * Makes sure that the current edit gets committed.
   */
  public void finishEditing() {
		transferFocusUpCycle(); // commits, stops editing
		stopEditing();
		// commit edits

		Vector items = model.getItems();
    for (int i=0; i<items.size(); i++)
    {
      ((Recipe)items.elementAt(i)).appendToCategory();
    }
	} // end finishEditing

  /**
   * Expands the rows whose nodes are selected and collapses the others.
   */
	public void expandRows() {
		for (int row = 0;  row < getRowCount(); row++) {
      TreePath path = getPathForRow(row);
      // Every visible node must be a CheckNode, or this cast throws.
      CheckNode checkNode = (CheckNode) (path.getLastPathComponent());
      if (checkNode.isSelected()) {
        expandRow(row);
      } else {
        collapseRow(row);
      }
      // Re-reads the row of the node just handled, so the next pass goes to its first child after
      // an expand or to its next sibling after a collapse. getRowCount() is checked on every pass
      // because expanding and collapsing change it.
      row = getRowForPath(path);
		}
	}

	public void stateChanged(ChangeEvent e) {
		transferFocusUpCycle(); // commits, stops editing
		stopEditing();
	}

  /**
   * Every model change re-applies expansion from the selected state of the nodes.
   */
  public void treeNodesChanged(TreeModelEvent e) { expandRows(); }

  public void treeNodesInserted(TreeModelEvent e) { expandRows(); }

  public void treeNodesRemoved(TreeModelEvent e) { expandRows(); }

  public void treeStructureChanged(TreeModelEvent e) { expandRows(); }
  
} // end ExpandableTree
