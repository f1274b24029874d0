/*
 * Accepts a text field only when its text parses as an English-locale number, optionally rejecting
 * zero. On success it rewrites the text in the formatter's normalised form.
 */
package norrirex.shoppinglist;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class NumberVerifier extends InputVerifier
{
  /**
   * English locale means '.' is the decimal point whatever the user's locale. parse() reads only a
   * leading number, so "12abc" is accepted and becomes "12".
   */
  private static NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
  static
  {
      numberFormat.setGroupingUsed(false);
  }

  private boolean rejectZero = false;

  public NumberVerifier()
  {
  }

  public NumberVerifier(boolean rejectZero)
  {
    this.rejectZero = rejectZero;
  }

  //--------------------------------------------------------------------------------
  public boolean verify(JComponent input)
  {
    JTextField textField = (JTextField)input;

    try
    {
      double amount = numberFormat.parse(textField.getText()).doubleValue();

      if (rejectZero && amount == 0.0)
        return false;

      // The default number format keeps at most three fraction digits, so "2.34567" is rewritten
      // as "2.346".
      textField.setText(numberFormat.format(amount));
      return true;
    }
    catch (ParseException e)
    {
      // On failure the text is left as typed and false is returned.
      return false;
    }
  }

} // End of NumberVerifier class.
