/*
 * Quantity base that keeps the locale passed at construction for subclasses.
 */
package norrirex.shoppinglist;

import java.util.Locale;

public abstract class LocalizedQuantity extends Quantity {

	Locale locale;
	
  public LocalizedQuantity(Locale locale) {
  	this.locale=locale;
  }
  
}
