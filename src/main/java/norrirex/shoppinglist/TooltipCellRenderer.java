/*
 * Draws string table cells with one shared JLabel and shows the full text as a tooltip only when
 * it is wider than the visible part of the table; selected cells become opaque, so the selection
 * background shows.
 */
package norrirex.shoppinglist;

import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TooltipCellRenderer implements TableCellRenderer {
	
	JLabel label = new JLabel();
	/**
	 * Measured once from the label's starting font; a later font change on the label would not
	 * update these metrics.
	 */
	FontMetrics metrics = label.getFontMetrics(label.getFont());
	
	public TooltipCellRenderer() {
		label.setBackground(ShoppingList.selectionColor);
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Cell values must be Strings, or this cast throws.
		label.setText((String)value);
		if (isSelected) {
			label.setOpaque(true);
		} else {
			label.setOpaque(false);
		}
		// Compares against the visible width of the whole table, not of the column; text 300
		// pixels wide in a table showing 250 pixels gets a tooltip.
		if (metrics.stringWidth(label.getText()) > table.getVisibleRect().getWidth()) {
			label.setToolTipText(label.getText());
		} else {
			label.setToolTipText(null);
		}
		return label;
	}
}
