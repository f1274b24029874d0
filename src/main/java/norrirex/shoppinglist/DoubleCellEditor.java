/*
 * Edits Double table cells in a right-aligned text field, showing zero as an empty field and
 * turning empty text back into 0.
 */
package norrirex.shoppinglist;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

class DoubleCellEditor extends AbstractCellEditor
	implements TableCellEditor
{
	JTextField field;
	double value;

	public DoubleCellEditor(int nbChars)
	{
		field= new LimitedTextField2("", nbChars);
		field.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		field.setHorizontalAlignment(JTextField.RIGHT);
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
		boolean isSelected, int row, int column)
	{
		// The cast requires a Double cell value, which is kept as the fallback in case the edited
		// text cannot be parsed.
		this.value=((Double) value).doubleValue();

		if (this.value==0)
			field.setText("");
		else
			field.setText(value.toString());

		return field;
	}

	public Object getCellEditorValue()
	{
		if (field.getText().trim().equals(""))
			return new Double(0);
		else
		{
			try
			{
				return new Double(Double.parseDouble(field.getText()));
			}
			catch (NumberFormatException e)
			{
				// Unparsable text such as "1.2.3" restores the value the edit started with.
				return new Double(value);
			}
		}
	}
}
