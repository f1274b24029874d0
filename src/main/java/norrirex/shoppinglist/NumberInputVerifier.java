/*
 * Accepts a text field's content when it is empty or parses as an English-locale number, and on
 * success rewrites the field in the formatter's own form.
 */
package norrirex.shoppinglist;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class NumberInputVerifier extends InputVerifier {
    private static NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
  static {
    // Grouping is off so a value such as 1234 is written without a thousands separator.
    numberFormat.setGroupingUsed(false);
  }

  public boolean verify(JComponent input) {
    JTextField field = (JTextField)input;
    String text = field.getText();
    if (text.equals("")) {
      return true;
    } else {
      try
      {
        double value = numberFormat.parse(field.getText()).doubleValue();
        // Rewrites the text as parsed, so "2.50" becomes "2.5". parse reads only a leading number,
        // so "12kg" is accepted and becomes "12".
        field.setText(numberFormat.format(value));
        return true;
      }
      catch(ParseException e)
      {
        return false;
      }
    }
  }

}
