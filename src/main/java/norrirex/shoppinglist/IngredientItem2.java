/*
 * A ListItem made with fixed defaults, including -3, WEIGHT and the localized default cost
 * quantity and unit, plus a given name, text and merged flag.
 */
package norrirex.shoppinglist;

public class IngredientItem2 extends ListItem
{
  public IngredientItem2( GroupNode linkedItem, boolean mergedWith, String name, String text )
  {
    super( linkedItem, -3, name, "", "", false, "", "", "WEIGHT", "", 
        ShoppingList.getLocalizedString( "defaultCostQuantity" ),
        ShoppingList.getLocalizedString( "defaultCostUnit" ), 0.0F );
    setText( text );
    setMerged( mergedWith );
  }

  public Object clone()
  {
    // The copy has no linked node; only name, text and merged flag carry over onto fresh defaults.
    return new IngredientItem2( null, isMerged(), getName(), getText() );
  }
  
  public void reset()
  {
    super.reset();
    setName( "" ); // reset its name
  }
  
  public boolean isEmpty()
  {
    return "".equals( getName() ) && "".equals( getText() ) && ! isMerged();
  }
}
