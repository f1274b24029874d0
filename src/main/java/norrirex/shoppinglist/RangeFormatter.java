/*
 * Holds a quantity range parsed from a matcher tree. The first two "quant" children of the
 * matcher's first child become the lower and upper quantities. The text of the "rangeQualifier"
 * descendant joins them. Formatting and unit names render both ends around the qualifier, while
 * getValue reports only the lower end.
 */
package norrirex.shoppinglist;

import java.util.Locale;
import java.util.Vector;

public class RangeFormatter extends NumberFormatter
{
  AbstractQuantity lowerQuantity;
  AbstractQuantity upperQuantity;
  String rangeQualifier;

  public RangeFormatter(Locale locale, Matcher2 matcher)
  {
    Vector quants = matcher.getChild(0).findDirectChildren("quant");

    // At least two quant children are required; with fewer, Vector.get throws.
    lowerQuantity = AbstractQuantity.create2(locale, (Matcher2)quants.get(0));
    upperQuantity = AbstractQuantity.create2(locale, (Matcher2)quants.get(1));
    rangeQualifier = matcher.findDescendant("rangeQualifier").getMatchedText();
  }

  public AbstractQuantity getLowerQuantity()
  {
    return lowerQuantity;
  }

  public AbstractQuantity getUpperQuantity()
  {
    return upperQuantity;
  }

  public String getRangeQualifier()
  {
    return rangeQualifier;
  }

  public String formatNumber(double value, int quantityType, boolean displaySymbol)
  {
    // The one value is formatted by both ends, giving "<lower> <qualifier> <upper>".
    return lowerQuantity.formatNumber(value, quantityType, displaySymbol) + " " + rangeQualifier + " " +
            upperQuantity.formatNumber(value, quantityType, displaySymbol);
  }

  public double getValue()
  {
    return lowerQuantity.getValue();
  }

  public double getUpperValue()
  {
    return upperQuantity.getValue();
  }

  public String getSymbol()
  {
    return "";
  }

  public String getUnitName()
  {
    return lowerQuantity.getUnitName() + " " + rangeQualifier + " " + upperQuantity.getUnitName();
  }

} // End of RangeFormatter class.
