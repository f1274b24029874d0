/*
 * Groups Recipe elements under a name, a detail string and a non-negative count, and orders
 * categories by their display text. The Vector itself holds the recipes that hasCheckedItems
 * scans, and translateLabel builds a TotalsReport over this category and its count to format a
 * localized label.
 */
package norrirex.shoppinglist;

import java.util.Vector;

/**
 * Represents a named item category holding recipes,
 * with a detail string and a count.
 */
public class Category extends Vector implements Comparable {
  String name;
  String detail;
  int count;
  boolean locked = false;

  public Category(String name, String detail, int count) {
    this.name = name;
    this.detail = detail;
    this.count = count;
  }

  /**
   * Returns true if any recipe in this category is checked.
   */
  public boolean hasCheckedItems() {
    // Every element must be a Recipe or the cast throws; an empty category returns false.
    for (int j=0; j<size(); j++)
      if (((Recipe)elementAt(j)).isChecked())
        return true;
    return false;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDetail() {
    return detail;
  }

  public int getCount() {
    return count;
  }

  public boolean isLocked() {
    return locked;
  }

  public void setCount(int count) {
    // Negative counts are clamped, e.g. -3 is stored as 0, which makes toString show the bare
    // name.
    if (count < 0)
      count = 0;
    this.count = count;
  }

  public String toString() {
    if (count != 0)
      return name + " (" + String.valueOf(count) + ")";
    else
      return name;
  }

  public boolean equals(Object o) {
    // Vector.equals first requires equal recipes in the same order; only then are name, detail and
    // count compared.
    boolean rv = super.equals(o);
    if (rv && o instanceof Category) {
      Category category = (Category)o;
      if (category.getName().equals(getName()) &&
          category.getDetail().equals(getDetail()) &&
          category.getCount() == count) {
        return true;
      }
    }
    return false;
  }

  public String translateLabel(int propKey, String detail) {
    TotalsReport report = new TotalsReport(this,ShoppingList.getDefaultLocale(),count);
    // An invalid report or any formatting failure yields an empty string instead of an exception.
    if (report.isValid()) {
      try {
        String reportString = NutritionalInfoFormatter.createDefaultFormat(ShoppingList.getDefaultLocale()).formatValue(report,propKey,detail);
        return reportString;
      } catch (Exception e) {
        e.printStackTrace();
        return "";
      }
    } else
      return "";
  }

  public int compareTo(Object o) throws ClassCastException {
    // Compares display strings case-insensitively, so the count is part of the key: "Fruit" sorts
    // before "fruit (2)" because it is a prefix of it.
    return toString().toLowerCase().compareTo(o.toString().toLowerCase());
  }

}
