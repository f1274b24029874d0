/*
 * Wraps an AbstractQuantity built from the element's "quant" descendant, and puts the text matched
 * by its "quantityPreQualifier" descendant in front of every formatted number and unit name.
 */
package norrirex.shoppinglist;

import java.util.Locale;

public class QuantityFormatter extends NumberFormatter{
    AbstractQuantity formatter;
  String prequalifier;

  public QuantityFormatter(Locale languageLocale,Matcher2 quantityElement){
    prequalifier=quantityElement.findDescendant("quantityPreQualifier").getMatchedText();
    formatter=AbstractQuantity.create2(languageLocale,quantityElement.findDescendant("quant"));
  }

  public String formatNumber(double number,int trailingDecimals,boolean isFraction){
    return withPrequalifier(formatter.formatNumber(number,trailingDecimals,isFraction));
  }

  public double getValue(){
    return formatter.getValue();
  }

  public String getSymbol(){
    return "";
  }

  public String getUnitName(){
    return withPrequalifier(formatter.getUnitName());
  }

  /**
   * Joins with one space: prequalifier "about" and value "2 cups" give "about 2 cups"; an empty
   * prequalifier still leaves a leading space.
   */
  public String withPrequalifier(String value){
    return prequalifier+" "+value;
  }
}
