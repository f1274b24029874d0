/*
 * Builds a menu of four items that forward clicks to the SublistEditorPanel given at construction:
 * adding checked ingredients, clearing all, checking all and editing the sublist. updateEnabled
 * sets which of these items are enabled from the flags passed to it.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class SubListMenu extends JMenu {
  private SublistEditorPanel subList;
  private JMenuItem addItemsMenuItem, clearAllMenuItem, checkAllMenuItem, editMenuItem;

  /**
   * subList is captured by every listener, so it must be non-null before any item is clicked.
   */
  public SubListMenu(String title, SublistEditorPanel subList) {
    super(title);
    this.subList = subList;
    createItems();
  }

  private void createItems() {
    addItemsMenuItem = new JMenuItem(ShoppingList.getLocalizedString("addIngredientsSublistItem"));
    addItemsMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        subList.addCheckedIngredients();
      }
    });
    add(addItemsMenuItem);
    addSeparator();
    clearAllMenuItem = new JMenuItem(ShoppingList.getLocalizedString("clearAllSublistItem"));
    clearAllMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        subList.clearAll();
      }
    });
    add(clearAllMenuItem);
    checkAllMenuItem = new JMenuItem(ShoppingList.getLocalizedString("checkAllSublistItem"));
    checkAllMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        subList.checkAll();
      }
    });
    add(checkAllMenuItem);
    addSeparator();
    editMenuItem = new JMenuItem(ShoppingList.getLocalizedString("editSublistItem"));
    editMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        subList.editSublist();
      }
    });
    add(editMenuItem);
  }

  /**
   * Every item first follows allowRW. When allowRW and onlyOneIngrSelected are both true, add and
   * edit are disabled again, while clear and check stay enabled. With allowRW false, all four
   * items are disabled whatever the other flags are.
   */
  protected void updateEnabled(boolean allowRW, boolean oneIngrSelected, boolean onlyOneIngrSelected) {
    addItemsMenuItem.setEnabled(allowRW);
    editMenuItem.setEnabled(allowRW);
    clearAllMenuItem.setEnabled(allowRW);
    checkAllMenuItem.setEnabled(allowRW);
    if (allowRW) {
      if (onlyOneIngrSelected) {
        addItemsMenuItem.setEnabled(false);
        editMenuItem.setEnabled(false);
      }
    }
  }
}
