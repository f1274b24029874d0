/*
 * Describes a compound recipe unit parsed from a match tree: one or two quantities, one or two
 * base units, an optional qualifier joining them and an optional main unit. The constructor reads
 * the first child of the match and fills these fields for two shapes, an extended spec and a plain
 * one. The other methods read the fields to build display names and gram scales. Whether the parts
 * are additive, alternative or a range decides both the name format and how getScale combines
 * weights.
 */
package norrirex.shoppinglist;

import java.util.Locale;
import java.util.Vector;

public class CompoundUnit extends Unit {

	/**
	 * upperQuantity and secondBaseUnit stay null when only one part was parsed; the methods branch
	 * on these nulls to pick a format.
	 */
	NumberFormatter quantity, upperQuantity;
	ScaledUnit baseUnit, secondBaseUnit, mainUnit;
	String qualifier;
	/**
	 * additive means the two parts sum into one weight, while false with a second unit means
	 * alternatives. Both flags stay false in the plain shape unless a range is found.
	 */
	boolean additive = false;
	boolean ranged = false;
	
	public CompoundUnit(Locale l, Matcher2 f){
		
		super(l);
	
		Matcher2 ch = f.getChild(0);
		
		// Extended shape: quantities and base units are collected in order, and the first of each
		// forms the primary amount.
		if(ch.hasDescendant("extUnitSpec")){
									
			Matcher2 d = ch.findDescendant("extUnitSpec");									
			Vector quantities = d.findAllMatches("quantity");
			Vector units = d.findAllMatches("baseUnit");
						
			quantity = NumberFormatter.create(l,(Matcher2)quantities.get(0));
			baseUnit = new ScaledUnit(l,(Matcher2)units.get(0));
			
			upperQuantity = null;
			secondBaseUnit = null;
			ranged = false;
			
			// A second quantity selects the qualifier kind. When no qualifier node is present, the
			// parts are treated as additive and joined by a single space.
			if(quantities.size() > 1){
				
				upperQuantity = NumberFormatter.create(l,(Matcher2)quantities.get(1));
				
				if(d.hasDescendant("unitAddQualifier")){
									
					secondBaseUnit = new ScaledUnit(l,(Matcher2)units.get(1));								
					qualifier = " "+d.findDescendant("unitAddQualifier").getMatchedText()+" ";
					additive = true;
					
				} else if(d.hasDescendant("unitAlternativeQualifier")){
					
					secondBaseUnit = new ScaledUnit(l,(Matcher2)units.get(1));								
					qualifier = " "+d.findDescendant("unitAlternativeQualifier").getMatchedText()+" ";
					additive = false;								
					
				} else if(d.hasDescendant("rangeQualifier")){
					
					qualifier = " "+d.findDescendant("rangeQualifier").getMatchedText()+" ";
					ranged = true;
					
					// A range may share one unit for both ends or give the upper end its own unit.
					if(units.size() > 1) secondBaseUnit = new ScaledUnit(l,(Matcher2)units.get(1));
					
				} else {
					qualifier = " ";
					additive = true;
					secondBaseUnit = new ScaledUnit(l,(Matcher2)units.get(1));								
				}
			}
			// In this shape the main unit comes from a separate mainUnit node rather than from the
			// baseUnit list.
			if(ch.hasDescendant("mainUnit")){
				
				Matcher2 h = ch.findDescendant("mainUnit");
				
				mainUnit = new ScaledUnit(l,h.findDescendant("baseUnit"));	
			
			} else mainUnit = null;
			
		} else {
			
			// Plain shape: a second quantity is read only under a range qualifier, and a second
			// baseUnit match becomes the main unit, not a second base unit.
			upperQuantity = null;
			secondBaseUnit = null;
			ranged = false;
			
			Vector quantities = ch.findAllMatches("quantity");
			quantity = NumberFormatter.create(l,(Matcher2)quantities.get(0));
			
			if(ch.hasDescendant("rangeQualifier")){
				
				upperQuantity = NumberFormatter.create(l,(Matcher2)quantities.get(1));								
				
				qualifier = " "+ch.findDescendant("rangeQualifier").getMatchedText()+" ";
				ranged = true;
			}				
			Vector units = ch.findAllMatches("baseUnit");
			baseUnit = new ScaledUnit(l,(Matcher2)units.get(0));
			
			if(units.size() > 1){
				
				mainUnit = new ScaledUnit(l,(Matcher2)units.get(1));
				
			} else mainUnit = null;
		}
	}

	public String getSymbol(){
		return getUnitName();
	}
	/**
	 * For a range with a shared unit, the unit follows both numbers, e.g. "(1 - 2 cups)" when the
	 * qualifier is " - ".
	 */
	private String buildBaseName(){
		
		if(upperQuantity == null)
			return "("+quantity.getUnitName()+" "+baseUnit.getUnitName()+")";
		if(ranged){
			
			if(secondBaseUnit != null)
				return "("+quantity.getUnitName()+" "+baseUnit.getUnitName()+qualifier+
				upperQuantity.getUnitName()+" "+secondBaseUnit.getUnitName()+")";
			
			return "("+quantity.getUnitName()+qualifier+upperQuantity.getUnitName()+" "+
			baseUnit.getUnitName()+")";			
		}					
		// additive or alternative
		return "("+quantity.getUnitName()+" "+baseUnit.getUnitName()+qualifier+
			upperQuantity.getUnitName()+" "+secondBaseUnit.getUnitName()+")";						
	}
	public String getUnitName(){
		if(mainUnit != null)
			return buildBaseName()+" "+mainUnit.getUnitName();
		return buildBaseName();
	}
	/**
	 * Returns grams. In the additive case both parts are summed, e.g. 2 x 100 + 3 x 10 = 230,
	 * falling back to the first part alone if the second unit weighs 0. A range uses its upper
	 * bound.
	 */
	public float getScale(){
		if(upperQuantity != null && additive){
			
			float baseWeight2 = UnitTable.getGramWeight(locale,secondBaseUnit.getUnitName());
			
			if(baseWeight2 != 0)
				return (float)(UnitTable.getGramWeight(locale, baseUnit.getUnitName())*quantity.getValue()+
						baseWeight2*upperQuantity.getValue());
			
		} else if(ranged){
			
			if(secondBaseUnit != null)
				return (float)(UnitTable.getGramWeight(locale, secondBaseUnit.getUnitName())*upperQuantity.getValue());
			
			return (float)(UnitTable.getGramWeight(locale, baseUnit.getUnitName())*upperQuantity.getValue());
			
		}
		return (float)(UnitTable.getGramWeight(locale, baseUnit.getUnitName())*quantity.getValue());		
	}		
	/**
	 * Plural only when each base unit present is plural for this kind.
	 */
	public boolean isPlural(int kind){
		if(baseUnit.isPlural(kind) && (secondBaseUnit == null || secondBaseUnit.isPlural(kind)))
			return true;
		return false;
	}
	/**
	 * Non-plural kinds fall back to the plain name. Otherwise each number is formatted with its
	 * unit's scale for this kind. The additive case instead converts the total gram weight into
	 * one unit: the locale's default weight unit for kind 1, its metric unit otherwise.
	 */
	public String getUnitName(int kind){
		if(isPlural(kind)){
			
			String base = "";			
			
			if(secondBaseUnit == null){
								
				String baseUnitName = baseUnit.getUnitName(kind);
				double baseUnitScale = baseUnit.getScale(kind);
				
				if(ranged){
					base = "("+quantity.formatNumber(baseUnitScale,kind,UnitTable.isMetricWeightUnit(locale, baseUnitName))+
					qualifier+
					upperQuantity.formatNumber(baseUnitScale,kind,UnitTable.isMetricWeightUnit(locale, baseUnitName))+
					" "+baseUnitName+")";
				} else {
					base = "("+quantity.formatNumber(baseUnitScale,kind,UnitTable.isMetricWeightUnit(locale, baseUnitName))+
					" "+baseUnitName+")";
				}
			} else {
				if(ranged){
					
					String baseUnitName = baseUnit.getUnitName(kind);
					double baseUnitScale = baseUnit.getScale(kind);
					String secondBaseUnitName = secondBaseUnit.getUnitName(kind);
					double secondBaseUnitScale = secondBaseUnit.getScale(kind);
					
					base = "("+quantity.formatNumber(baseUnitScale,kind,UnitTable.isMetricWeightUnit(locale, baseUnitName))+
					" "+baseUnitName+
					qualifier+
					upperQuantity.formatNumber(secondBaseUnitScale,kind,UnitTable.isMetricWeightUnit(locale, secondBaseUnitName))+
					" "+secondBaseUnitName+")";
					
				} else if(additive){
					// For example, 500 g total against a default unit weighing 1000 g passes 0.5
					// to formatQuantity.
					double weight = UnitTable.getGramWeight(locale, baseUnit.getUnitName())*quantity.getValue()+UnitTable.getGramWeight(locale, secondBaseUnit.getUnitName())*upperQuantity.getValue();
					String defaultUnit = "";
					if(kind == 1) defaultUnit = UnitTable.getDefaultWeightUnit(locale);
					else defaultUnit = UnitTable.getMetricWeightUnit(locale);
					
					base = "("+MeasureFormatter.formatQuantity(locale, weight/UnitTable.getGramWeight(locale,defaultUnit),UnitTable.isMetricWeightUnit(locale, defaultUnit))+
					" "+defaultUnit+")";					
				} else {
					
					String baseUnitName = baseUnit.getUnitName(kind);
					String secondBaseUnitName = secondBaseUnit.getUnitName(kind);						
										
					base = "("+quantity.formatNumber(baseUnit.getScale(kind),kind,UnitTable.isMetricWeightUnit(locale, baseUnitName))+
					" "+baseUnitName+
					qualifier+
					upperQuantity.formatNumber(secondBaseUnit.getScale(kind),kind,UnitTable.isMetricWeightUnit(locale, secondBaseUnitName))+
					" "+secondBaseUnitName+")";
				}
			}
			if(mainUnit != null)
				return base+" "+mainUnit.getUnitName();
			
			return base;						
		}
		return getUnitName();
	}		
	/**
	 * Always 1, because getUnitName(kind) already applies the per-unit scales, so Unit.format
	 * multiplies the quantity by 1.
	 */
	public double getScale(int kind){
		return 1;
	}
}
