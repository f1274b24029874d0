/*
 * Table model with a single column, headed by the title, whose rows are the elements of a Vector
 * shown through toString; editing is routed to an ItemEventHandler, which decides which cells may
 * be edited and receives the typed text.
 */
package norrirex.shoppinglist;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ListTableModel extends AbstractTableModel {
	String title;
	Vector rows;
	boolean editable;
	ItemEventHandler editor;

	public ListTableModel(String title, Vector rows, boolean editable,
			ItemEventHandler editor) {
		this.title = title;
		this.rows = rows;
		this.editable = editable;
		this.editor = editor;
	}
	
	public void setRows(Vector thisNewRows){
		this.rows = thisNewRows;
		// Replacing the vector fires a full data change so the table rereads every row.
		this.fireTableDataChanged();
	}

	public String getColumnName(int column) {
		return title;
	}

	public int getRowCount() {
		if (rows != null)
			return rows.size();
		else
			return 0;
	} // END: getRowCount

	public int getColumnCount() {
		return 1;
	} // END: getColumnCount

	public Vector getRows() {
		return rows;
	} // END: getRows

	public Object getCell(int row, int col) {
		return rows.elementAt(row);
	} // END: getCell

	public Object getValueAt(int row, int col) {
		return rows.elementAt(row).toString();
	} // END: getValueAt

	/**
	 * Editing needs both the editable flag and the handler's consent for that cell.
	 */
	public boolean isCellEditable(int row, int col) {
		if (editable)
			return editor.handleItemIndex(row, col);
		return false;
	} // END: isCellEditable

	static Class stringClass;

	/**
	 * The String class is looked up once and cached in the static field; a failed lookup surfaces
	 * as NoClassDefFoundError.
	 */
	public Class getColumnClass(int c) {
		return stringClass == null ? (stringClass = classForName("java.lang.String"))
				: stringClass;
	} // END: getColumnClass

	/**
	 * The model stores nothing itself; the new text goes to the handler with the row index.
	 */
	public void setValueAt(Object value, int row, int column) {
		editor.handleItemText(row, (String) value);
	} // END: setValueAt

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
// END: ListTableModel
