/*
 * Renders combo box entries as the basic renderer does, except that a null or empty entry is shown
 * with the localized "allCategories" text.
 */
package norrirex.shoppinglist;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

class CategoryComboRenderer extends BasicComboBoxRenderer {
  private final CookbookPanel cookbookPanel;
  
  CategoryComboRenderer(CookbookPanel cookbookPanel) {
    this.cookbookPanel = cookbookPanel;
  }
  
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    // Null and "" both get the label, and the null test comes first so that toString is only
    // called on a non-null value.
    return (value == null || value.toString().equals("")) ? super
      .getListCellRendererComponent(list, ShoppingList.getLocalizedString("allCategories"), index, isSelected, cellHasFocus) : super
      .getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
  }
}
