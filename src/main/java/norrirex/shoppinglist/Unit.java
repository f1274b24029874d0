/*
 * Abstract locale-aware recipe unit with a factory that picks a subclass from a match tree, plus a
 * shared format method. createUnit checks in a fixed order: extUnit, then pre or post qualifiers,
 * then baseUnit, and falls back to a text unit.
 */
package norrirex.shoppinglist;

import java.util.Locale;

/**
 *  Represents a base recipe unit, possibly with a quantity prefix
 *
 */

public abstract class Unit extends LocalizedQuantity {

	public Unit(Locale lc){
		super(lc);
	}
	public static Unit createUnit(Locale lc, Matcher2 ch){
					
		if(ch.hasDescendant("extUnit")){
			return new CompoundUnit(lc,ch.findDescendant("extUnit"));
		}
		if(ch.hasDescendant("unitPreQualifier") || ch.hasDescendant("unitPostQualifier")){
			return new UnitSpec(lc,ch);
		}				
		if(ch.hasDescendant("baseUnit")){
			return new ScaledUnit(lc,ch.findDescendant("baseUnit"));
		}
		// fallback when no base unit is found
		return new TextUnit(lc,ch);
	}
	/**
	 * Non-plural kinds print quantity 1 as the bare name and route unit measures through
	 * formatLine. Plural kinds multiply the quantity by the kind's scale and append that kind's
	 * name, so 2 at scale 1000 formats as 2000.
	 */
	public String format(double quantity, int kind){
		if(!isPlural(kind)){
			if(quantity == 1.0) return getUnitName();
			
			if(MeasureFormatter.isUnitMeasure(locale, this)){
	            return MeasureFormatter.formatLine(locale, new NumberValue(locale,1.0),this,quantity,false);
			}
			String str = getUnitName();
			return MeasureFormatter.formatQuantity(locale, quantity,UnitTable.isMetricWeightUnit(locale, str))+
			" "+str;
		}
		String str = getUnitName(kind);
		return MeasureFormatter.formatQuantity(locale, quantity*getScale(kind),UnitTable.isMetricWeightUnit(locale, str))+
		" "+str;
	}	
	public abstract boolean isPlural(int kind);
	public abstract String getUnitName(int kind);
	public abstract double getScale(int kind);
	public double getValue(){return 1;}
	public Locale getLocale(){return locale;}
}
