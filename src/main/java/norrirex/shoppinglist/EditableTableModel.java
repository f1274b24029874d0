/*
 * A Swing TableModel that also accepts whole objects as new rows.
 */
package norrirex.shoppinglist;

import javax.swing.table.TableModel;


public interface EditableTableModel extends TableModel {
	public void addRow(Object p_Object);
}
