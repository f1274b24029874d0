package norrirex.shoppinglist;

import java.io.IOException;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
	Implements a checkbox tree model for selecting inventory entries.
	Heading items and empty groups are removed from the tree.
*/

public class InventoryTreeModel implements TreeModel
{
	CheckNode root;
	Vector listeners= new Vector();
	/**
	 * load() fires only while this is true. reload() clears it so that one event is sent instead
	 * of two.
	 */
	boolean fireEvents= true;

	public InventoryTreeModel(Vector items, boolean deepCopy)
	{
		load(items, deepCopy);
	}

	public void load(Vector items, boolean deepCopy)
	{
		root= new CheckNode(items, deepCopy);
		root.setSelected(true);
		// Read-only entries are pruned first, so groups emptied by pruning are then removed by
		// removeEmptyGroups().
		pruneMarkers(root);
		removeEmptyGroups(root);

		// load all leaf items that are not loaded yet
		Vector leaves= root.getLeaves();
		for (int i= 0; i<leaves.size(); i++)
		{
			// Every remaining leaf must be a Recipe, otherwise the cast throws.
			Recipe item= ((Recipe) leaves.elementAt(i));

			if (!item.isReady())
			{
				try
				{
					item.load(true);
				}
				catch (IOException e)
				{
					// An item that fails to load stays in the tree unloaded.
					e.printStackTrace();
				}
			}
		}

		// fire only when enabled (see reload)
		if (fireEvents)
			fireTreeChanged(new TreeModelEvent(this, new TreePath(root)));
	}

	public void reload(Vector items, boolean deepCopy)
	{
		// The old root is kept so that its check states can be copied onto the new tree.
		CheckNode oldRoot= root;

		// suppress the event of load() and fire one after taking over the
		// old selection
		fireEvents= false;
		load(items, deepCopy);
		fireEvents= true;

		root.propagateSelection(oldRoot);
		fireTreeChanged(new TreeModelEvent(this, new TreePath(root)));
	}

	private void pruneMarkers(CheckNode node)
	{
		// Iterating backwards keeps the indices of children not yet visited valid after a removal.
		for (int i=node.size()-1; i>=0; i--)
		{
			CheckNode child=(CheckNode) node.elementAt(i);

			if (child.getValue() instanceof ReadOnlyRecipe)
				node.remove(i);

			else if (child.getValue() instanceof Vector)
				pruneMarkers(child);
		}
	}

	private void removeEmptyGroups(CheckNode node)
	{
		for (int i=node.size()-1; i>=0; i--)
		{
			CheckNode child=(CheckNode) node.elementAt(i);

			if (child.getValue() instanceof Vector)
			{
				// The children are pruned first, so a group holding only empty groups becomes
				// empty itself. For example, A containing only an empty B: B is removed, then A.
				removeEmptyGroups(child);

				if (child.size()==0)
					node.remove(child);
			}
		}
	}

	// NB: the following methods are part of implementing the TreeModel
	// interface

	public void addTreeModelListener(TreeModelListener listener)
	{
		listeners.add(listener);
	}

	public void removeTreeModelListener(TreeModelListener listener)
	{
		listeners.remove(listener);
	}

	public Object getChild(Object parent, int index)
	{
		// safecheck: parent must be a group node
		if (parent instanceof CheckNode &&
			((CheckNode) parent).getValue() instanceof Vector)

			return ((CheckNode) parent).elementAt(index);

		else return null;
	}

	public int getChildCount(Object parent)
	{
		// safecheck 1 (same as above)
		if (parent instanceof CheckNode)
		{
			CheckNode node=(CheckNode) parent;

			// safecheck 2: unselected nodes show no children
			if (!node.isSelected())
				return 0;

			else if (node.getValue() instanceof Vector)
				return node.size();

			else return 0;
		}

		else return 0;
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		if (parent instanceof CheckNode &&
			((CheckNode) parent).getValue() instanceof Vector)

			return ((CheckNode) parent).indexOf(child);

		else return -1;
	}

	public Object getRoot()
	{
		return root;
	}

	public boolean isLeaf(Object node)
	{
		// safecheck (same as above)
		if (node instanceof CheckNode &&
			((CheckNode) node).getValue() instanceof Vector)

			return false;

		else return true;
	}

	public void valueForPathChanged(TreePath path, Object newValue)
	{
		fireTreeChanged(new TreeModelEvent(this, path));
	}

	// notify all listeners of a structure change

	private void fireTreeChanged(TreeModelEvent event)
	{
		for (int i= 0; i<listeners.size(); i++)
		{
			TreeModelListener listener=
				(TreeModelListener) listeners.elementAt(i);
			// Every change, including valueForPathChanged, is reported as a structure change below
			// the event's path.
			listener.treeStructureChanged(event);
		}
	}

	public Vector getItems()
	{
		// Only selected leaves are returned, not groups.
		return root.getSelectedLeaves();
	}
}
