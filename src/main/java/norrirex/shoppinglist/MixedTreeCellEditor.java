package norrirex.shoppinglist;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * This custom cell editor allows check nodes, recipes, shopping list items and other
 * objects in the same tree.
 *
 * There is one editor per type; any other object is shown in a plain label.
 */
public class MixedTreeCellEditor implements TreeCellEditor {
	protected Vector listeners = new Vector();
	// The changeEvent object doesn't have any real value
	private ChangeEvent changeEvent;
	private ShoppingCheckRow nodeEditor;
	private ServingsPanel recipeEditor;
	private IngredientRow3 itemEditor;
	private JLabel textEditor;
	private Object value = null;
	private Vector formatListeners = new Vector();
	private Vector optionsListeners = new Vector();

	/**
	 * All four editors are built once with the same precision and reused for every node.
	 */
	public MixedTreeCellEditor(int precision) {
		super();
		nodeEditor = new ShoppingCheckRow(precision, true);
		recipeEditor = new ServingsPanel(precision, true);
		itemEditor = new IngredientRow3("", 0.0, "", "", false, precision);
		textEditor = new FixedWidthLabel("", precision);
	}
	/**
	 * Allow an external listener to be registered with the recipeEditor and the itemEditor.
	 */
	public void setFormat(IndexListener listener) {
		recipeEditor.getLayoutHelper().addListener(listener);
		itemEditor.getTabOrder().addListener(listener);
		// Recorded so setDecimals can attach it again to a recreated item editor.
		formatListeners.addElement(listener);
	}
	/**
	 * Allow an external listener to be registered with the itemEditor.
	 */
	public void setOptions(EditListener listener) {
		itemEditor.addListener(listener);
		// Recorded so setDecimals can attach it again to a recreated item editor.
		optionsListeners.addElement(listener);
	}
	/**
	 * Allow an external listener to be registered with the recipeEditor.
	 */
	public void setRecipeFilter(Resettable listener) {
		// Not recorded, because the recipe editor is never recreated and this registration lasts.
		recipeEditor.addListener(listener);
	}
	/**
	 * Allow an external listener to be registered with the nodeEditor.
	 */
	public void addChangeListener(ChangeListener listener) {
		this.nodeEditor.addChangeListener(listener);
	}
	/**
	 * Change the precision for the next edit.
	 */
	public void setDecimals(int decimals) {
		nodeEditor.setWidth(decimals);
		recipeEditor.setWidth(decimals);
		// The item and text editors are recreated with the new precision
		itemEditor = new IngredientRow3("", 0.0, "", "", false, decimals);
		// A fresh item editor starts without listeners, so every recorded format listener and
		// options listener is attached again.
		for(Enumeration e = formatListeners.elements(); e.hasMoreElements(); )
			itemEditor.getTabOrder().addListener((IndexListener)e.nextElement());
		for(Enumeration e = optionsListeners.elements(); e.hasMoreElements(); )
			itemEditor.addListener((EditListener)e.nextElement());
		textEditor = new FixedWidthLabel("", decimals);
	}

	public void setItemDecimals(int idx) {
		// This only applies while the value last edited is a node holding a shopping list item.
		if(value instanceof DefaultMutableTreeNode
		&& ((DefaultMutableTreeNode)value).getUserObject() instanceof ShoppingListItem) {
			itemEditor.onRowSelected(idx);
		}
	}
	/* TreeCellEditor Implementation */
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
		boolean expanded, boolean leaf, int row) {
		// Remembered so that getCellEditorValue and setItemDecimals know which editor is active.
		this.value = value;
		if(value instanceof CheckNode) {
			nodeEditor.setItem((CheckNode)value);
			return nodeEditor;
		}
		if(value instanceof DefaultMutableTreeNode) {
			Object userObj = ((DefaultMutableTreeNode)value).getUserObject();
			if(userObj instanceof Recipe) {
				recipeEditor.setRecipe((Recipe)userObj);
				return recipeEditor;
			}
			if(userObj instanceof ShoppingListItem) {
				int indentLevel = 0;
				TreePath rowPath = tree.getPathForRow(row);
				if(rowPath != null)
					indentLevel = rowPath.getPathCount() - 2;
				int indentX = 0;
				if(indentLevel > 0)
					indentX = ((BasicTreeUI)tree.getUI()).getRightChildIndent() + ((BasicTreeUI)tree.getUI()).getLeftChildIndent();
				ShoppingListItem item = (ShoppingListItem) userObj;
				itemEditor.itemAdded(item);
				itemEditor.onRowChanged(indentX*indentLevel);
				itemEditor.onEnabledChanged(isSelected);
				return itemEditor;
			}
			if(userObj != null) {
				textEditor.setText(userObj.toString());
				return textEditor;
			}
			textEditor.setText("NULL");
			return textEditor;
		}
		textEditor.setText(value.toString());
		return textEditor;
	}

	/* CellEditor Implementation */

	public void addCellEditorListener(CellEditorListener cel) {
		listeners.addElement(cel);
	}

	public void removeCellEditorListener(CellEditorListener cel) {
		listeners.remove(cel);
	}

	public void cancelCellEditing() {
		/* Notify all listeners that editing was cancelled */
		for(Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
			((CellEditorListener)e.nextElement()).editingCanceled(changeEvent);
		}
	}

	public Object getCellEditorValue() {
		// The edited object is handed to its matching editor first. The return value is always the
		// object given to getTreeCellEditorComponent.
		if(value instanceof CheckNode)
			nodeEditor.storeSelection((CheckNode)value);
		else if(value instanceof DefaultMutableTreeNode) {
			Object userObj = ((DefaultMutableTreeNode)value).getUserObject();
			if(userObj instanceof Recipe)
				recipeEditor.onRecipeChanged((Recipe)userObj);
			else if(userObj instanceof ShoppingListItem)
				itemEditor.itemRemoved((ShoppingListItem)userObj);
		}
		return value;
	}
	public boolean isCellEditable(EventObject ev) {
		if(ev == null)
			return true;
		if(ev instanceof MouseEvent) {
			MouseEvent mouseEv = (MouseEvent)ev;
			// Editing needs exactly one click with button 1 and no modifier keys. Double clicks
			// and keyboard events never start it.
			if(mouseEv.getClickCount() == 1
			&& mouseEv.getModifiers() == MouseEvent.BUTTON1_MASK)
				return true;
		}
		return false;
	}
	public boolean shouldSelectCell(EventObject ev) {
		return true;
	}
	public boolean stopCellEditing() {
		/* Fire all stopEditing events */
		for(Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
			((CellEditorListener)e.nextElement()).editingStopped(changeEvent);
		}
		// This always accepts, so no editor can veto the stop.
		return true;
	}
}
