/*
 * Renders table header cells through one shared bold, centered, opaque label with a light-grey
 * line border. Even-numbered columns are filled grey and odd ones white, and a null value is shown
 * as empty text.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

class HeaderCellRenderer implements TableCellRenderer {
	
	private Color stripeColor=new Color(230,230,230);
	private Color altColor=Color.white;
	
	JLabel label;
	
  public HeaderCellRenderer() {
    label=new JLabel("",SwingConstants.CENTER);
  	label.setFont(label.getFont().deriveFont(Font.BOLD));
  	label.setBorder(BorderFactory.createLineBorder(stripeColor));
  	label.setOpaque(true);
  	label.setBackground(stripeColor);
  }
  
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
  	// Columns count from zero, so the first header is grey and the second is white.
  	if (column%2==0) label.setBackground(stripeColor);
  	else label.setBackground(altColor);
   	if (value==null) label.setText("");
    else label.setText(value.toString());
    return label;
  }

}
