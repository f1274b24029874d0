/*
 * Three-column table model over a GlobalSettings list of Ingredient2 entries, one row per entry in
 * list order. Column 0 shows the ListItem that the ingredient finds in the owning
 * IngredientTable's pantry, column 1 its amount and column 2 its name. Edits write straight into
 * the Ingredient2 objects held by the shared list.
 */
package norrirex.shoppinglist;

import javax.swing.table.AbstractTableModel;

class IngredientTableModel2 extends AbstractTableModel {
  
	GlobalSettings ingredients;
  String[] columnTitles;
  private final IngredientTable table;

  public IngredientTableModel2(IngredientTable table, GlobalSettings ingredients) {
	  this.table = table;
  	columnTitles=new String[] {ShoppingList.getLocalizedString("ingredientNameColumnTitle"), ShoppingList.getLocalizedString("ingredientQuantityUnitColumnTitle"), ShoppingList.getLocalizedString("ingredientUnitColumnTitle")};
    this.ingredients=ingredients;
  }
  
  public Ingredient2 getIngredient(int row) {
    return (Ingredient2)ingredients.get(row);
  }

  public ListItem getItem(int row) {
    return getIngredient(row).findItem(table.pantry);
  }
  
  public String getColumnName(int column) {
    return columnTitles[column];
  }
  
  public int getRowCount() { 
    return ingredients.size();
  }
  
  public int getColumnCount() { 
    return 3;
  }
  
  public Object getValueAt(int row, int column) {
    Ingredient2 r=getIngredient(row);
    switch(column) {
      case 0:
        return r.findItem(table.pantry);
      case 1:
        return new Double(r.getAmount());
      case 2:
        return r.getName();
    }
    return null;
  }
  
  /**
   * An ingredient with id -1 can only have its column 0 item chosen; any other id locks column 0
   * and opens columns 1 and 2.
   */
  public boolean isCellEditable(int row, int column) {
  	if (getIngredient(row).getId()==-1)
  		return (column==0);
  	else return (column!=0);
	}
  
  public Class getColumnClass(int column) {
    switch(column) {
      // Each column's class is looked up by name once and then kept in a static field of
      // IngredientTable, shared by every model.
      case 0: return IngredientTable.ingredientClass==null?(IngredientTable.ingredientClass=IngredientTable.classForName("norrirex.shoppinglist.ListItem")):IngredientTable.ingredientClass;
      case 1: return IngredientTable.doubleClass==null?(IngredientTable.doubleClass=IngredientTable.classForName("java.lang.Double")):IngredientTable.doubleClass;
      case 2: return IngredientTable.stringClass==null?(IngredientTable.stringClass=IngredientTable.classForName("java.lang.String")):IngredientTable.stringClass;
    }
    return IngredientTable.objectClass==null?(IngredientTable.objectClass=IngredientTable.classForName("java.lang.Object")):IngredientTable.objectClass;
  }
  
  public void setValueAt(Object value, int row, int column) {
    Ingredient2 r=getIngredient(row);
    switch(column) {
      case 0:
        // Only a ListItem value sets the ingredient's id, taken from that item; any other value
        // leaves the row unchanged.
        if (value instanceof ListItem)
      	  r.setId(((ListItem)value).getId());
        break;
      case 1:
        r.setAmount(((Double)value).doubleValue());
        break;
      case 2:
        r.setName((String)value);
        break;
    };
  }
}
