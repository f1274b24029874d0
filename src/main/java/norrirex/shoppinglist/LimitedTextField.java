/*
 * A non-opaque FixedWidthLabel implementing TextHolder, built with the given text and fixed
 * arguments 0 and 200.
 */
package norrirex.shoppinglist;

public class LimitedTextField extends FixedWidthLabel implements TextHolder
{
  public LimitedTextField( String text )
  {
    super( text, 0, 200 );
    setOpaque( false ); 
  }
}
