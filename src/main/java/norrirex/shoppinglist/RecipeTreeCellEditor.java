/*
 * Serves as the TreeCellEditor for recipe trees, choosing the editing component by the node's user
 * object: a StringBuffer note goes to the text area, a ShoppingListItem to an item editor, the
 * secondary one for items flagged missing when one was supplied. getTreeCellEditorComponent loads
 * the value and remembers the node and tree; getCellEditorValue later writes text back into that
 * StringBuffer or releases the item from its editor, so the two calls pair on one node. Registered
 * listeners hear of stop and cancel through one shared ChangeEvent.
 */
package norrirex.shoppinglist;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;

public class RecipeTreeCellEditor implements TreeCellEditor, Task {
	private InventoryListener recipeItemEditor;

	private InventoryListener secondaryItemEditor;

	private AutoSizeTextArea textEditor;

	protected Vector listeners;
	private ChangeEvent changeEvent;
	private JTree tree = null;
	private Object editedNode;

	/**
	 * Variant without a secondary editor; it registers itself with the text area.
	 */
	public RecipeTreeCellEditor(
			InventoryListener p_itemEditor,
			AutoSizeTextArea p_textEditor
			) {
		recipeItemEditor = p_itemEditor;
		secondaryItemEditor = null;
		textEditor = p_textEditor;
		textEditor.addListener(this);
		listeners = new Vector();
		changeEvent = new ChangeEvent(this);
	}
	
	/**
	 * The secondary editor must be an IngredientRow4; an action on its combo cancels the edit in
	 * progress while a tree is recorded.
	 */
	public RecipeTreeCellEditor(
			InventoryListener p_itemEditor,
			InventoryListener p_secondaryItemEditor,
			AutoSizeTextArea p_textEditor
			) {
		recipeItemEditor = p_itemEditor;
		secondaryItemEditor = p_secondaryItemEditor;
		((IngredientRow4) secondaryItemEditor).addComboListener(new ActionListener() {
			public void actionPerformed(ActionEvent p_Event) {
				if (tree != null) {
					tree.cancelEditing();
				}
			}
		});
		textEditor = p_textEditor;
		listeners = new Vector();
		changeEvent = new ChangeEvent(this);
	}
	
	public Component getTreeCellEditorComponent(JTree p_Tree, Object p_Node, boolean p_IsSelected, boolean p_IsExpanded, boolean p_IsLeaf, int p_Row) {
		int indent = 0;

		editedNode = p_Node;
		tree = p_Tree;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) p_Node;
		// Depth below the root's children: a child of the root gives 0 and no indent, a grandchild
		// 1. The offset passed on is the per-level indent times depth, e.g. left 7 plus right 11
		// is 18 per level, so 36 at depth 2.
		int level = node.getPath().length - 2;
		if (level > 0) {
			indent = ((BasicTreeUI) p_Tree.getUI()).getRightChildIndent() + ((BasicTreeUI) p_Tree.getUI()).getLeftChildIndent();
		}
		Object item = node.getUserObject();
		if (item instanceof StringBuffer) {
			StringBuffer note = (StringBuffer) item;
			textEditor.setText(note.toString());
			textEditor.setOffset(indent * level);
			return textEditor;
		}
		ShoppingListItem originalItem = (ShoppingListItem) item;
		if (originalItem.isMissing() && (secondaryItemEditor != null)) {
			secondaryItemEditor.itemAdded(originalItem);
			secondaryItemEditor.onRowChanged(indent * level);
			secondaryItemEditor.onEnabledChanged(true);
			return (Component) secondaryItemEditor;
		}
		recipeItemEditor.itemAdded(originalItem);
		recipeItemEditor.onRowChanged(indent * level);
		recipeItemEditor.onEnabledChanged(true);
		return (Component) recipeItemEditor;
	}

	public void addCellEditorListener(CellEditorListener p_Listener) {
		listeners.addElement(p_Listener);
	}

	public void removeCellEditorListener(CellEditorListener p_Listener) {
		listeners.remove(p_Listener);
	}

	/**
	 * Clearing tree keeps the combo action from cancelling an edit that has already ended.
	 */
	public void cancelCellEditing() {
		tree = null;
		for (Enumeration e = listeners.elements(); e.hasMoreElements(); ((CellEditorListener) e.nextElement()).editingCanceled(changeEvent)) {
		}
	}

	/**
	 * The note is overwritten in place, so the node's own StringBuffer carries the new text; for
	 * items the same object that was loaded is returned once its editor has released it.
	 */
	public Object getCellEditorValue() {
		Object item = ((DefaultMutableTreeNode) editedNode).getUserObject();
		if (item instanceof StringBuffer) {
			StringBuffer note = (StringBuffer) item;
			note.replace(0, note.length(), textEditor.getText());
			return note;
		}
		ShoppingListItem originalItem = (ShoppingListItem) item;
		if (originalItem.isMissing() && (secondaryItemEditor != null)) {
			secondaryItemEditor.itemRemoved(originalItem);
		} else {
			recipeItemEditor.itemRemoved(originalItem);
		}
		return originalItem;
	}
	
	public boolean isCellEditable(EventObject p_Item) {
		// editing starts on a plain single left click or programmatically
		if (p_Item instanceof MouseEvent) {
			MouseEvent e = (MouseEvent) p_Item;
			if (e.getClickCount() == 1) {
				// The modifiers must equal the left-button mask exactly, so a click with Shift or
				// Ctrl held does not start editing.
				if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
					return true;
				}
			}
		} else if (p_Item == null) {
			return true;
		}
		return false;
	}

	public boolean shouldSelectCell(EventObject p_ShouldSelect) {
		return true;
	}
	
	/**
	 * Always accepts the stop; clearing tree has the same reason as in cancelCellEditing.
	 */
	public boolean stopCellEditing() {
		tree = null;
		for (Enumeration e = listeners.elements(); e.hasMoreElements(); ((CellEditorListener) e.nextElement()).editingStopped(changeEvent)) {
		}
		return true;
	}

	/**
	 * Repeats the editor choice of getTreeCellEditorComponent so the indent goes to the item
	 * editor in use; note nodes are ignored.
	 */
	public void setIndent(int p_Indent) {
		Object item = ((DefaultMutableTreeNode) editedNode).getUserObject();
		if (item instanceof ShoppingListItem) {
			ShoppingListItem originalItem = (ShoppingListItem) item;
			if (originalItem.isMissing() && (secondaryItemEditor != null)) {
				secondaryItemEditor.onRowSelected(p_Indent);
			} else {
				recipeItemEditor.onRowSelected(p_Indent);
			}
		}
	}

	public void clearText() {
		textEditor.dismissPopup();
	}

	public void execute() {
	}
}
