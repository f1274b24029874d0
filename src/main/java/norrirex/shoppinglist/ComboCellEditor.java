/*
 * Edits a table cell through one shared IngredientChoiceBox. Any action event from the box stops
 * editing, and the box's selected item becomes the cell's new value.
 */
package norrirex.shoppinglist;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

class ComboCellEditor extends AbstractCellEditor 
	implements TableCellEditor, ActionListener {

	IngredientChoiceBox combo;

	public ComboCellEditor(Category3 baseCategory) {
		combo = new IngredientChoiceBox(baseCategory, "", 200, true);
		combo.addActionListener(this);
	}

	public Component getTableCellEditorComponent(
			JTable table, Object value, boolean isSelected, int row, int column) {
		// Cleared each time editing starts, so the cell's current value is not shown.
		combo.setIngredientText("");
		return combo;
	}

	public Object getCellEditorValue() {
		return combo.getSelectedItem();
	}

	public void actionPerformed(ActionEvent e) {
		stopCellEditing();
	}

}
