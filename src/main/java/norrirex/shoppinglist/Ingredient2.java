/*
 * Refers to an item by id together with an amount and a unit name, and reads and writes those
 * fields as int, double and UTF string. It also decides whether a shopping-list entry matches it.
 * A cached UnitTable converts between units and is dropped when the id changes.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

public class Ingredient2 {

  protected int id; // Id of the item this ingredient refers to
  protected double amount; // Amount of the item
  protected String name; // Name of the unit
  protected UnitTable matcher=null; // Matcher used to select units

  public Ingredient2(int id, double amount, String name) {
    this.id=id;
    this.amount=amount; 
    this.name=name; 
  }
  
  /**
   * Reads fields in the same order writeIngredient writes them, so changing one requires changing
   * the other.
   */
  public static Ingredient2 readIngredient(ObjectInputStream in) throws IOException {  
    int id=in.readInt();
    double amount=in.readDouble();
    String name=in.readUTF(); 
    return new Ingredient2(id, amount, name);
  }

  /*
   * Writes this ingredient to the stream
   */
  void writeIngredient(ObjectOutputStream out) throws IOException {
    out.writeInt(id);
    out.writeDouble(amount);
    out.writeUTF(name);
  }
  
  public static Locale defaultLocale() { return ShoppingList.getDefaultLocale(); }
  
  boolean matches(ShoppingListItem value) {
      return matchesDetails(value.getIngredient(),value.getScaledAmount(),value.getUnit(),value.getComputedWeight());
  }
  
  /**
   * An id of -1 never matches. A zero amount on either side matches any quantity. Otherwise the
   * quantity, converted to this unit when the units differ, must be strictly below the amount:
   * amount 2 cups matches 1.5 cups but not 2 cups.
   */
  boolean matchesDetails(ListItem item, double quantity, String unit, float weight) {
    if (id==-1) return false; // avoid adding empty ingredients
    if (item==null || item.getId()!=id) return false;
    if ((amount==0) || (quantity==0)) return true;
    else {
      if (UnitTable.sameUnit(ShoppingList.getDefaultLocale(), name, unit))
        return quantity<amount;
      // The table is built from the item given on first use and then reused, so setId clears it.
      if (matcher==null) matcher=new UnitTable(ShoppingList.getDefaultLocale(), item,true);
      return matcher.getRatio(name, unit, weight)*quantity<amount;
    }
  }

  public int getId() {
    return id;
  }
  
  public void setId(int id) {
  	this.id=id;
  	matcher=null;
  }
  
  public double getAmount() {
      return amount;
  }
  
  public void setAmount(double amount) {
  	this.amount=amount;
  }
  
  public String getName() {
      return name;
  }
  
  public void setName(String name) {
  	this.name=name;
  }
  
  public ListItem findItem(Category3 pantry) {
    return pantry.getRecipeById(id);
  }
}
