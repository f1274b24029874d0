package norrirex.shoppinglist;

import java.awt.Color;

/**
 * A text field using the configured text color and text font.
 */
public class ThemedTextField extends AutoSizeTextArea {

  public ThemedTextField(String text, int limit, boolean editable) {
    super(text,limit,editable);
    Color foreground = Color.decode(ShoppingList.getPreference("textColor"));
    setFont(ShoppingList.getTextFont());
    setForeground(foreground);
  }
}
