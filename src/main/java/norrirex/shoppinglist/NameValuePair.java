/*
 * Holds a mutable name and value string pair; toString returns only the name, so lists and combo
 * boxes that display a pair show just its name.
 */
package norrirex.shoppinglist;

public class NameValuePair {
  String name, value;

  public NameValuePair(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public String toString() {
    return name;
  }

  
}
