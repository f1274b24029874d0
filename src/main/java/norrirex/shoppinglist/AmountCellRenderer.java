/*
 * Renders a Double table cell right-aligned in the inherited label, leaving a zero blank and
 * painting the selection color or white behind it.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

class AmountCellRenderer extends TableLabelRenderer {
	public AmountCellRenderer(int width) {
		super(SwingConstants.RIGHT, width);
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The cell value must be a Double; its text comes from toString, so 2.0 shows as "2.0".
		double d = ((Double)value).doubleValue();
		if(d == 0.0)
			label.setText("");
		else
			label.setText(value.toString());
		if(isSelected)
			label.setBackground(ShoppingList.selectionColor);
		else
			label.setBackground(Color.white);
		return label;
	}
}
