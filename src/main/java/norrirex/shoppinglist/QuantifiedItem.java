/*
 * Pairs an inner Quantity with the unit text matched by a Matcher2. When the match has a
 * "quantity" descendant, it also holds a NumberFormatter and a ScaledUnit so that format can add a
 * parenthesized figure in a base unit, optionally followed by an each-qualifier. getScale prefers
 * the inner quantity's scale and, when that is 0, derives one from the base unit's scale and the
 * stated quantity.
 */
package norrirex.shoppinglist;

import java.util.Locale;

/**
 * A quantity, followed by a text reference to an attribute of the item.
 * Used for things like "1 oz. of grapes".
 *
 * If the quantity under the matcher "quantity" is available, then this
 * quantity value may be added to the standard English expression of the value,
 * for instance "6 oz. chopped walnuts (150 g)".
 */
public class QuantifiedItem extends Quantity
{
  /**
   * The three fields quantity, baseUnit and eachQualifier stay null unless the matcher had a
   * "quantity" descendant. The code treats quantity being non-null as the sign that baseUnit is
   * set too.
   */
  NumberFormatter quantity=null;
  ScaledUnit baseUnit=null;
  String unitName;
  String eachQualifier=null;

  Quantity inner;
  boolean hasEach=false;


  public QuantifiedItem(Locale locale,Quantity n,Matcher2 u)
  {
    inner=n;
    unitName=u.getMatchedText();
    if(u.hasDescendant("quantity"))
    {
      quantity=NumberFormatter.create(locale,u.findDescendant("quantity"));
      baseUnit=new ScaledUnit(locale,u.findDescendant("baseUnit"));
      if(u.hasDescendant("eachQualifier"))
      {
        eachQualifier=u.findDescendant("eachQualifier").getMatchedText();
        hasEach=true;
      }
    }
  }

  public String format(double value,int preferedNumberization)
  {
    String result;

    if(quantity!=null)
    {
      // In the non-plural branch the parenthesized number comes from value itself, and no
      // parenthesis is added at all when value is exactly 1.
      if(!baseUnit.isPlural(preferedNumberization))
      {
        if(value==1)
        {
          result=inner.format(value,preferedNumberization)+" "+unitName;
        }
        else
        {
          String name=baseUnit.getUnitName();
          result=inner.format(value,preferedNumberization)+" ("+
                 quantity.formatNumber(value,preferedNumberization,
                                       UnitTable.isMetricWeightUnit(baseUnit.getLocale(),name))+
                 " "+name+(hasEach ? " "+eachQualifier : "")+
                 ")";
        }
      }
      else
      {
        // In the plural branch the number is scaled. Example: value 6 with a base scale of 25
        // prints "(150 ...)" after the inner text.
        String name=baseUnit.getUnitName(preferedNumberization);
        result=inner.format(value,preferedNumberization)+" ("+
               quantity.formatNumber(value*baseUnit.getScale(preferedNumberization),
                                     preferedNumberization,
                                     UnitTable.isMetricWeightUnit(baseUnit.getLocale(),name))+
               " "+name+(hasEach ? " "+eachQualifier : "")+
               ")";
      }
    }
    else
      result=inner.format(value,preferedNumberization)+" "+unitName;
    return result;
  }

  public double getValue()
  {
    return inner.getValue();
  }

  public String getSymbol()
  {
    return inner.getSymbol();
  }

  public String getUnitName()
  {
    // Combines the inner unit name and the matched text with a space.
    return inner.getUnitName()+" "+unitName;
  }

  public float getScale()
  {
    double injectScale,numberOfItems;

    injectScale=inner.getScale();
    // A nonzero scale from the inner quantity always takes priority.
    if(injectScale!=0) return (float) injectScale;
    if(quantity!=null)
    {
      // With an each-qualifier, the stated quantity applies per item. Without one, it is spread
      // over the inner count. Example: base scale 1, quantity 300, inner value 2 gives 150 without
      // "each" and 300 with it.
      if(hasEach)
        numberOfItems=1;
      else
        numberOfItems=inner.getValue();
      // A zero item count would mean dividing by zero, so it falls through and returns 0, the same
      // result as when there is no quantity.
      if(numberOfItems!=0)
        return (float)((baseUnit.getScale()*quantity.getValue())/numberOfItems);
    }
    return 0;
  }
}
