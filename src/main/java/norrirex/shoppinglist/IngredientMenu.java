package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Provides a JMenu which lets the user add
 * ingredients to the list and show nutrition
 * information through the owning MealPlanPanel.
 *
 * @see norrirex.shoppinglist.MealPlanPanel
 */
public class IngredientMenu extends JMenu {
  private MealPlanPanel owner;
  private JMenuItem addIngredientsItem;
  private JMenuItem nutritionItem;

  /**
   * Creates a new IngredientMenu.
   *
   * @param text the menu text
   * @param owner a reference to the MealPlanPanel which controls this menu
   */
  public IngredientMenu(String text, MealPlanPanel owner) {
    super(text);
    this.owner = owner;
    buildItems();
  }

  private void buildItems() {
    addIngredientsItem = new JMenuItem(ShoppingList.getLocalizedString("addIngredientsItem"));
    addIngredientsItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          owner.addIngredientsToList();
        }
     });
    add(addIngredientsItem);

    nutritionItem = new JMenuItem(ShoppingList.getLocalizedString("nutritionMenuItem"));
    nutritionItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          owner.showNutrition();
        }
     });
    add(nutritionItem);

  }
  
  protected void setItemsEnabled(boolean merged, boolean mergeable, boolean nutrition, boolean saveable, boolean editable, boolean searching) {
    addIngredientsItem.setEnabled(merged);
    nutritionItem.setEnabled(nutrition);
    if (searching) {
      addIngredientsItem.setEnabled(false);
      nutritionItem.setEnabled(false);
    }
  }
}
