/*
 * Renders table cells through one shared fixed-width label with 5-pixel side padding. A null value
 * is shown as empty text, and selected rows get the application's selection color while others are
 * white.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class TableLabelRenderer implements TableCellRenderer {
	
	JLabel label;
	
	public TableLabelRenderer(int columns, int width) {
		super();
		this.label=new FixedWidthLabel("",columns,width);
		label.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
		// The label is opaque so the background color set for each cell is painted.
		label.setOpaque(true);
  }
  
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    if (value==null) label.setText("");
    else label.setText(value.toString());
  	if (isSelected) label.setBackground(ShoppingList.selectionColor);
    else label.setBackground(Color.WHITE);
    return label;
  }
  			
}
