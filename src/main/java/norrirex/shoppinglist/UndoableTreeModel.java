/*
 * Every structural change is recorded as its inverse TreeEdit: an insertion records a removal, a
 * removal records an insertion with its visible index, a filter change records the old flag, and a
 * user-object replacement records a move holding a clone. undo and redo pop an entry and apply it
 * through the same recording methods. The undoing and redoing flags send the new inverse edits to
 * the opposite stack. resetHistory must be called before undoCount, redoCount, undo or redo; until
 * then recordEdit drops every edit. While filtering is on, GroupNode and Category3 children are
 * shown through their visible-index mappings.
 */
package norrirex.shoppinglist;

import java.util.Stack;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

// Tree model with an undo/redo history that can hide filtered-out children.
public class UndoableTreeModel extends DefaultTreeModel {
	private boolean filterEnabled = true;
	/**
	 * Stays null until resetHistory. While it is null, recordEdit records nothing.
	 */
	private BoundedStack undoStack = null;
	private BoundedStack redoStack = null;
	/**
	 * When not null, edits gather here and endGroup pushes them as one Stack entry, so one undo
	 * reverses them all.
	 */
	private Stack currentGroup = null;
	/**
	 * While undoing, inverse edits go to the redo stack. While redoing, they go to the undo stack
	 * without clearing the redo history.
	 */
	private boolean undoing = false;
	private boolean redoing = false;
    private boolean suspended=false;

	public UndoableTreeModel(TreeNode tn) {
		super(tn);
	}

	protected void resetHistory() {
		undoStack = new BoundedStack(100);
		redoStack = new BoundedStack(100);
		currentGroup = null;
	}

    public int undoCount(){
        return undoStack.size();
    }

    public int redoCount(){
        return redoStack.size();
    }

	protected void beginGroup() {
		currentGroup = new Stack();
	}

	/**
	 * Routes the finished group by the same rules recordEdit uses for single edits.
	 */
	protected void endGroup() {
		if (undoing) {
			redoStack.push(currentGroup);
		} else {
			undoStack.push(currentGroup);
			// A new change made outside undo or redo clears the redo history, since the entries
			// there no longer fit the tree.
			if (!redoing && !redoStack.empty()) {
				redoStack.removeAllElements();
			}
		}
		currentGroup = null;
	}

	public void recordChange(MutableTreeNode mtn, MutableTreeNode copy) {
		recordEdit(TreeEdit.makeMove(mtn, copy));
	}

	protected void recordEdit(TreeEdit edit) {
		if (undoStack != null) {
			if (currentGroup != null) {
				currentGroup.push(edit);
			} else if (undoing) {
				redoStack.push(edit);
			} else {
				undoStack.push(edit);
				if (!redoing && !redoStack.empty()) {
					redoStack.removeAllElements();
				}
			}
		}
	}

	/**
	 * If any ListItem is present, only ListItems are kept. Otherwise, if any GroupNode is present,
	 * Category3 nodes are dropped. Otherwise nothing changes. Example: [Category3, ListItem,
	 * GroupNode] becomes [ListItem]. The loop runs backwards so a removal never shifts an element
	 * not yet visited.
	 */
	private void removeRedundantChanges(Vector nodes) {

		boolean amounts=false;
		boolean groups=false;
		for (int i=0; i<nodes.size(); i++) {
			if (nodes.get(i) instanceof ListItem)
				amounts=true;
			if (nodes.get(i) instanceof GroupNode)
				groups=true;
		}

		for(int i=nodes.size()-1; i>=0; i--) {
			if (amounts) {
				if (!(nodes.get(i) instanceof ListItem)) {
					nodes.remove(i);
				}
			} else if (groups) {
				if (nodes.get(i) instanceof Category3)
					nodes.remove(i);
			}
		}
	}

	// return an array of the nodes affected by the undo
	public TreeNode[] undo() {

		// A Stack entry is a group; its edits come off last-recorded first. beginGroup collects
		// the inverse edits made while applying, and endGroup pushes them as one redo entry
		// because undoing is still true at that point. Filter toggles return null and are left out
		// of the result.
		Object item = undoStack.pop();
		undoing = true;
		Vector applied = new Vector();
		if (item instanceof Stack) {
			beginGroup();
			while (!((Stack) item).empty()) {
				TreeNode r = applyChange((TreeEdit) ((Stack) item).pop());
				if (r != null) {
					applied.add(r);
				}
			}
			endGroup();
		} else {
			TreeNode r = applyChange((TreeEdit) item);
			if (r != null) {
				applied.add(r);
			}
		}
		undoing = false;
		// Keep only the most specific kind of affected nodes
		removeRedundantChanges(applied);
		return (TreeNode[]) applied.toArray(new TreeNode[0]);
	}

	// return an array of the nodes affected by the redo
	public TreeNode[] redo() {
		// Mirrors undo: the inverse edits form one undo entry, and redoing keeps endGroup from
		// clearing the rest of the redo stack.
		Object item = redoStack.pop();
		redoing = true;
		Vector applied = new Vector();
		if (item instanceof Stack) {
			beginGroup();
			while (!((Stack) item).empty()) {
				TreeNode r = applyChange((TreeEdit) ((Stack) item).pop());
				if (r != null) {
					applied.add(r);
				}
			}
			endGroup();
		} else {
			TreeNode r = applyChange((TreeEdit) item);
			if (r != null) {
				applied.add(r);
			}
		}
		redoing = false;
		// Keep only the most specific kind of affected nodes
		removeRedundantChanges(applied);
		return (TreeNode[]) applied.toArray(new TreeNode[0]);
	}

	// Applies a recorded edit and returns the node it affected
	protected TreeNode applyChange(TreeEdit edit) {
		// A removal returns the former parent, since the node is no longer in the tree. An unknown
		// kind changes nothing and returns null.
		switch (edit.getKind()) {
			case 1 : // filter flag
				setFilterEnabled(edit.isFlag());
				return null;
			case 2 : // removal
				TreeNode parent = edit.getNode().getParent();
				removeNodeFromParent(edit.getNode());
				return parent;
			case 3 : // insertion
				insertNodeInto(edit.getNode(), edit.getSibling(), edit.getIndex());
				return edit.getNode();
			case 4 : // user object replacement
				replaceUserObject(edit.getNode(), edit.getParent());
				return edit.getNode();
		}
		return null;
	}

	/**
	 * Null and Category3 nodes go straight to the default handling. Any other node must have a
	 * parent, because its position is reported as an index under that parent.
	 */
	public void nodeChanged(TreeNode node) {
		if (node == null || node instanceof Category3) {
			super.nodeChanged(node);
			return;
		}
		TreeNode parent = node.getParent();
		int index = parent.getIndex(node);
		// With filtering on, listeners receive the visible index rather than the real one.
		if (filterEnabled) {
			if (parent instanceof GroupNode) {
				index = ((GroupNode) parent).getVisibleIndex(index);
			} else if (parent instanceof Category3) {
				index = ((Category3) parent).getVisibleIndex(index);
			}
		}
		nodesChanged(parent, new int[] { index });
	}

	public boolean isFilterEnabled() {
		return filterEnabled;
	}

	/**
	 * The old value is recorded even when it does not change, so the undo history gains an entry
	 * on every call. reload refreshes the whole view, since the set of visible children may
	 * change.
	 */
	public void setFilterEnabled(boolean filterEnabled) {
		recordEdit(TreeEdit.makeFlag(this.filterEnabled));
		this.filterEnabled = filterEnabled;
		reload();
	}

	public Object getChild(Object parent, int index) {
		if (filterEnabled) {
			if (parent instanceof GroupNode) {
				// index is a visible position; findVisibleIndex turns it into the real child
				// index.
				return super.getChild(parent, ((GroupNode) parent).findVisibleIndex(index));
			} else if (parent instanceof Category3) {
				return super.getChild(parent, ((Category3) parent).findVisibleCategoryIndex(index));
			}
		}
		return super.getChild(parent, index);
	}

	public int getChildCount(Object parent) {
		if (filterEnabled) {
			if (parent instanceof GroupNode) {
				return ((GroupNode) parent).countVisibleItems();
			} else if (parent instanceof Category3) {
				return ((Category3) parent).countVisibleCategories();
			}
		}
		return super.getChildCount(parent);
	}

	public int getIndexOfChild(Object parent, Object child) {
		int i = super.getIndexOfChild(parent, child);
		if (filterEnabled) {
			// The real index from the default model is turned into a visible position for callers
			// that work with the filtered view.
			if (parent instanceof GroupNode) {
				return ((GroupNode) parent).getVisibleIndex(i);
			} else if (parent instanceof Category3) {
				return ((Category3) parent).getVisibleIndex(i);
			}
		}
		return i;
	}

	/**
	 * index is a visible position. The node is placed just after the real child that is visible at
	 * index-1. Example: real children [A, hidden B, C] are shown as [A, C]; inserting at visible 2
	 * maps index 1 to C's real index 2, so the node goes in at real index 3. Recording a removal
	 * lets undo take the node out again.
	 */
	public void insertNodeInto(MutableTreeNode node, MutableTreeNode parent, int index) {
		recordEdit(TreeEdit.makeRemove(node));
		int childIndex = index;
		if (filterEnabled) {
			// place the node right after the visible child preceding it
			if (index == 0) {
				childIndex = 0;
			} else if (parent instanceof GroupNode) {
				childIndex = ((GroupNode) parent).findVisibleIndex(index -1) + 1;
			} else if (parent instanceof Category3) {
				childIndex = ((Category3) parent).findVisibleCategoryIndex(index -1) + 1;
			}
		}
		parent.insert(node, childIndex);
		// Listeners are told the visible index, which is the same one the caller passed in.
		nodesWereInserted(parent, new int[] { index });
	}

	public void removeNodeFromParent(MutableTreeNode node) {
		MutableTreeNode parent = (MutableTreeNode) node.getParent();
		int index = parent.getIndex(node);
		// The visible index is what gets recorded, because undo replays it through insertNodeInto,
		// which expects a visible position.
		if (filterEnabled) {
			if (parent instanceof GroupNode) {
				index = ((GroupNode) parent).getVisibleIndex(index);
			} else if (parent instanceof Category3) {
				index = ((Category3) parent).getVisibleIndex(index);
			}
		}

		recordEdit(TreeEdit.makeInsert(node, parent, index));
		// The removal itself uses the real index.
		parent.remove(parent.getIndex(node));
		nodesWereRemoved(parent, new int[] { index }, new Object[] { node });
	}

	/**
	 * The clone is taken before the user object changes, so the recorded move edit keeps the
	 * previous state. Nodes that are not ListItem, GroupNode or Category3 are changed without any
	 * undo record.
	 */
	protected void replaceUserObject(MutableTreeNode node, MutableTreeNode data) {
		MutableTreeNode copy = null;
		if (node instanceof ListItem) {
			copy = (MutableTreeNode) ((ListItem) node).clone();
		} else if (node instanceof GroupNode) {
			copy = (MutableTreeNode) ((GroupNode) node).clone();
		} else if (node instanceof Category3) {
			copy = (MutableTreeNode) ((Category3) node).clone();
		}
		node.setUserObject(data);
		if (copy != null) {
			recordChange(node, copy);
		}
		nodeChanged(node);
	}
}
