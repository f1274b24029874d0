/*
 * Search text field for the panel's toolbar that reports its preferred size as its maximum size,
 * so the toolbar never stretches it.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;

class SearchField extends LimitedTextField2 {
  private final ShoppingListPanel owner;
  SearchField (ShoppingListPanel owner, String value,int dim){
    super (value,dim);
    this.owner = owner;
  }

  public Dimension getMaximumSize () {
    return getPreferredSize ();
  }
}
