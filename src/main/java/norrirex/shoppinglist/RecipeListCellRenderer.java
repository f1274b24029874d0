/*
 * Renders recipes in a list with one shared opaque label: italic for read-only recipes, plain
 * otherwise, and a background of the selection color or white. Fonts and metrics are built once
 * per renderer. The text becomes a tooltip only when it is wider than the list's visible area.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class RecipeListCellRenderer extends DefaultListCellRenderer{
  JLabel label=new JLabel();
  Font plainFont=label.getFont().deriveFont(Font.PLAIN);
  Font italicFont=plainFont.deriveFont(Font.ITALIC);
  FontMetrics plainMetrics=label.getFontMetrics(plainFont);
  FontMetrics italicMetrics=label.getFontMetrics(italicFont);

  public RecipeListCellRenderer(){
    super();
    label.setOpaque(true);
  }

  /**
   * value must be a Recipe, or the cast throws; the same label is returned for every cell.
   */
  public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus){
    Recipe recipe=(Recipe)value;
    label.setText(recipe.toString());
    FontMetrics metrics;
    if (recipe.isReadOnly()){
      label.setFont(italicFont);
      metrics=italicMetrics;
    } else {
      label.setFont(plainFont);
      metrics=plainMetrics;
    }
    if (isSelected){
      label.setBackground(ShoppingList.selectionColor);
    } else {
      label.setBackground(java.awt.Color.white);
    }
    if (metrics.stringWidth(label.getText())>list.getVisibleRect().getWidth()){
      label.setToolTipText(label.getText());
    } else {
      label.setToolTipText(null);
    }
    return label;
  }
}
