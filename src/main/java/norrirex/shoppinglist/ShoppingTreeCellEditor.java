package norrirex.shoppinglist;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;

/** <p> A cell editor for both items and categories in the tree.</p>
*/
public class ShoppingTreeCellEditor implements TreeCellEditor {
	private Vector listeners;
	private GroupNode lastParent;
	private MenuListener listItemEditor;
	private ItemCallback categoryEditor;
	private TextHolder textEditor;
	private ChangeEvent changeEvent;
	private JTree tree;
	private Object editedValue;
	private boolean isNewNode;

   public ShoppingTreeCellEditor(JTree t,MenuListener li, ItemCallback ce, TextHolder te) {
   	this.tree = t;
      listItemEditor = li;
      categoryEditor = ce;
		textEditor = te;
		listeners = new Vector();
		changeEvent = new ChangeEvent(this);
		isNewNode = false;
   }

   /**
    * editedValue is kept for getCellEditorValue and finishEditing. Any node that is neither a
    * ListItem nor a GroupNode is cast to Category3 and edited as notes text. Each editor must also
    * be a Component.
    */
   public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,    boolean expanded, boolean leaf, int row) {
		editedValue = value;
      if (value instanceof ListItem) {
			listItemEditor.onItemAdded(((ListItem)value));
         return (Component) listItemEditor;
		} else if (value instanceof GroupNode) {
			categoryEditor.onItem(((GroupNode)value));
			return (Component) categoryEditor;
		} else {
			Category3 category = (Category3)value;
			textEditor.setText(category.getNotes());
			return (Component) textEditor;
	   }
   }

   public void addCellEditorListener(CellEditorListener l) {
   	listeners.addElement(l);
   }

   public void removeCellEditorListener(CellEditorListener l) {
      listeners.remove(l);
   }

	/** Removes this editor from the node it edits */
	private void finishEditing() {
		UndoableTreeModel model = (UndoableTreeModel)this.tree.getModel();

		// Move focus away from the editor
		if (System.getProperty("java.specification.version").equals("1.3")) {
			tree.getParent().requestFocus();
		} else {
			tree.transferFocusUpCycle();
		}

		// isNewNode is set by getCellEditorValue when the edit merged the item under an active
		// filter.
		if (isNewNode) {
			// The copied node was for a filtered item, restore back
			ListItem editedValue = (ListItem)this.editedValue;
			GroupNode editedParent = (GroupNode)editedValue.getParent();
			Category3 grandParent = (Category3)editedParent.getParent();
			// Indexes are read before setMerged(false), because afterwards the filtered model may
			// stop listing these nodes; the -1 check below tests this for the parent.
			int index = model.getIndexOfChild(editedParent, editedValue);
			int parentIndex = model.getIndexOfChild(grandParent, editedParent);

			// Restore item to merged state
			editedValue.setMerged(false);

			if (model.getIndexOfChild(grandParent, editedParent) == -1) {
				// The copy node was also removed as well
				model.nodesWereRemoved(grandParent, new int[]{parentIndex}, new Object[]{editedParent});
			} else {
				// The copy node was not removed (this is a normal case)
				model.nodesWereRemoved(editedParent, new int[]{index}, new Object[]{editedValue});

				// Update the parent item of the edited item (to recalculate filter visibility)
				model.nodeChanged(lastParent);
			}
			isNewNode = false;
		} else {
			// Update the parent item of the edited item (to recalculate filter visibility)
			model.nodeChanged(lastParent);
		}
   }

   public void cancelCellEditing() {
   	// Pass cancel event to listeners
   	for (Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
   		CellEditorListener l = (CellEditorListener)e.nextElement();
   		l.editingCanceled(changeEvent);
   	}
   	// Remove editor from item
   	finishEditing();
   }

   public Object getCellEditorValue() {
		// This runs when editing stops. It records the parent and, with the filter on and a done
		// parent, marks the item merged for finishEditing.
		if (editedValue instanceof ListItem) {
			ListItem value = (ListItem)editedValue;
			UndoableTreeModel model = (UndoableTreeModel)this.tree.getModel();
			GroupNode parent = (GroupNode)value.getParent();
			listItemEditor.onItemRemoved(value);

			/* Detect status change */
			if (model.isFilterEnabled() && parent.isDone() && !value.isMerged()) {
				// Copy item to a matching category
				value.setMerged(true);
				isNewNode = true;
			}
			lastParent = parent;

		} else if (editedValue instanceof Category3) {
			// Text holder
			((Category3)editedValue).setNotes(textEditor.getText());
		}

   	return editedValue;
	}

   public boolean isCellEditable(EventObject e) {
   	// Only a single left click with no modifier key starts editing. Exact mask equality rejects
   	// Shift or Ctrl clicks, and a keyboard start is never accepted.
   	if ((e instanceof MouseEvent) && ((MouseEvent)e).getClickCount() == 1 && ((MouseEvent)e).getModifiers() == InputEvent.BUTTON1_MASK) {
   	   return true;
   	} else {
	      return false;
	   }
	}

   public boolean shouldSelectCell(EventObject e) {
   	// Editing a group node leaves the tree selection unchanged.
   	if (editedValue instanceof GroupNode) {
   		return false;
   	}
   	return true;
	}

   /**
    * Listeners run first because JTree's listener calls getCellEditorValue there, which sets the
    * isNewNode and lastParent values that finishEditing uses.
    */
   public boolean stopCellEditing() {
		// Pass stop event to listeners
		for (Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
			CellEditorListener l = (CellEditorListener)e.nextElement();
			l.editingStopped(changeEvent);
		}
		finishEditing();
		return true;
	}
}
