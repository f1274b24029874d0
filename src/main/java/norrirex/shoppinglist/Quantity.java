/*
 * Parses free text into a quantity by trying named patterns in order: quantity plus unit, unit
 * alone, a quantity term kept as text, a bare number, and finally a looser quantity-plus-unit
 * pattern. A unit comment wraps the result in a QuantifiedItem. Empty input, unbuildable matches
 * and exceptions all fall back to FixedText holding the trimmed source.
 */
package norrirex.shoppinglist;

import java.util.Locale;

public abstract class Quantity {

  public static Quantity parse(Locale locale, String source) {
		source=source.trim();
		if (source.equals("")) return new FixedText(source);
  	try {
		  PatternFactory b=RecipeWriter.getPatternFactory(locale);
  		Matcher2 m=b.get("quantUnit");
		  // Only the first matching pattern is used. If quantUnit matches but builds nothing, the
		  // later patterns are skipped and the text becomes FixedText.
		  if (m.setInputAndMatch(source)) {
		    Quantity q=parseQuantUnit(locale,m);
		    if (q!=null) return q;
		  } else if ((m=b.get("onlyUnit")).setInputAndMatch(source)) {
  		    Quantity q=parseOnlyUnit(locale,m);
  		    if (q!=null) return q;
		  } else if (b.get("quantityTerm").setInputAndMatch(source)) {
		    return new FixedText(source);
		  } else if ((m=b.get("quantity")).setInputAndMatch(source)) {
        return NumberFormatter.create(locale, m);
      } else { // loosely parse any quant unit
        if ((m=b.get("generalQuantUnit")).setInputAndMatch(source)) {
       		Quantity q=parseQuantUnit(locale,m);
       		if (q!=null) return q;
        }
  		}
  	} catch(Exception e) {
  		e.printStackTrace();
  	}
  	return new FixedText(source);
	}
  
  public static Quantity parseQuantUnit(Locale locale, Matcher2 m) {
    Matcher2 comment=null;
    if (m.hasDescendant("unitComment"))
      comment=m.findDescendant("unitComment");
    LocalizedQuantity u=null;
    // Compound forms take precedence over simple ones, and a bare unit under the first child is
    // tried last. Anything else gives null.
    if (m.hasDescendant("compQuantUnit")) {
      u = new CompoundQuantity(locale,m);
    } else if (m.hasDescendant("simpleQuantUnit")) {
    	Matcher2 q=m.findDescendant("simpleQuantUnit");
      u = new SimpleQuantity(locale,q);
    } else if (m.hasDescendant("generalSimpleQuantUnit")) {
    	Matcher2 q=m.findDescendant("generalSimpleQuantUnit");
      u = new SimpleQuantity(locale,q);
    } else if (m.getChild(0).hasChild("unit")) { 
      Matcher2 ingredient=m.getChild(0).findChild("unit");
      u=Unit.createUnit(locale, ingredient);
    }
    if (u!=null) {
      if (comment!=null) return new QuantifiedItem(locale, u, comment);
      return u;
    }
    return null;
  }

  public static Quantity parseOnlyUnit(Locale locale, Matcher2 m) {
    Matcher2 comment=null;
    if (m.hasDescendant("unitComment"))
      comment=m.findDescendant("unitComment");
    UnitWrapper u = new UnitWrapper(locale,m.findDescendant("unit"));
    if (u!=null) {
      if (comment!=null) return new QuantifiedItem(locale, u, comment);
      return u;
    }
    return null;
  }

  /**
   * The default text formats getValue() for the locale.
   */
  public String getText(Locale locale) {
    return MeasureFormatter.formatQuantity(locale, getValue(),false);
  }
  
  public abstract float getScale();
  
  public abstract String format(double v, int scale);
  
	public abstract double getValue();

	public abstract String getSymbol();

	public abstract String getUnitName();


}
