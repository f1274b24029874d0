/*
 * Two amount-unit pairs parsed from one phrase and joined by a qualifier that sets add, subtract
 * or alternative mode. getValue folds the pair into one number in the first unit, using the
 * UnitTable ratio between the two units. format chooses between printing the halves separately and
 * printing that folded total. The choice depends on plurality, on a quantity of exactly 1 and on
 * whether each unit is a measure unit.
 */
package norrirex.shoppinglist;

import java.util.Locale;
import java.util.Vector;

public class CompoundQuantity extends LocalizedQuantity {
	String qualifier;
	NumberFormatter firstQuantity;
	NumberFormatter secondQuantity;
	Unit firstUnit;
	Unit secondUnit;
	/**
	 * addMode and subtractMode are never both true; both false means alternative mode, in which
	 * only the first half counts toward getValue.
	 */
	boolean addMode;
	boolean subtractMode;
	
	public CompoundQuantity(Locale locale, Matcher2 m){
		super(locale);
		// The first child holds the whole compound, and at least two simpleQuantUnit matches must
		// lie under it, or the get(1) calls throw.
		m = m.getChild(0);
		Vector v = m.findAllMatches("simpleQuantUnit");
		firstQuantity  = NumberFormatter.create(locale,((Matcher2)v.get(0)).getChild(0).findChild("quantity"));
		secondQuantity = NumberFormatter.create(locale,((Matcher2)v.get(1)).getChild(0).findChild("quantity"));
		firstUnit      = Unit.createUnit(locale, ((Matcher2)v.get(0)).getChild(0).findChild("unit"));
		secondUnit     = Unit.createUnit(locale, ((Matcher2)v.get(1)).getChild(0).findChild("unit"));
		if (m.hasDescendant("unitAddQualifier")){
			addMode = true;
			subtractMode = false;
			// The qualifier is padded with a space on each side so it can sit between the two
			// formatted halves.
			qualifier = " "+m.findDescendant("unitAddQualifier").getMatchedText()+" ";
		}else if (m.hasDescendant("unitSubstractQualifier")){
			addMode = false;
			subtractMode = true;
			qualifier = " "+m.findDescendant("unitSubstractQualifier").getMatchedText()+" ";	
		}else if (m.hasDescendant("unitAlternativeQualifier")){
			addMode = false;
			subtractMode = false;
			qualifier = " "+m.findDescendant("unitAlternativeQualifier").getMatchedText()+" ";
		}else{
			addMode = true;
			subtractMode = false;
			qualifier = " ";
		}
	}
	
	public String format(double quantity, int UnitCondition){
		// When both units are plural under this condition, alternatives print each half scaled by
		// its own unit. Add and subtract instead print the folded getValue() in the first unit.
		if (firstUnit.isPlural(UnitCondition) && secondUnit.isPlural(UnitCondition)){
			if (!addMode && !subtractMode){
				String firstUnitName = firstUnit.getUnitName(UnitCondition);
				String secondUnitName = secondUnit.getUnitName(UnitCondition);
				boolean useWeightMetric1 = UnitTable.isMetricWeightUnit(locale, firstUnitName);
				boolean useWeightMetric2  = UnitTable.isMetricWeightUnit(locale, secondUnitName);
				return
				firstQuantity.formatNumber(quantity * firstUnit.getScale(UnitCondition), UnitCondition, useWeightMetric1)+
				" "+ firstUnitName+ qualifier +
				secondQuantity.formatNumber(quantity*secondUnit.getScale(UnitCondition), UnitCondition, useWeightMetric2)+
				" "+ secondUnitName;
			}else{
				String firstUnitName = firstUnit.getUnitName(UnitCondition);
				boolean useWeightMetric1 = UnitTable.isMetricWeightUnit(locale, firstUnitName);
				return MeasureFormatter.formatQuantity(locale, getValue()*firstUnit.getScale(UnitCondition), useWeightMetric1)+
				   " "+ firstUnitName;
			}
		}else if (quantity == 1){
			return getUnitName();
		}else if ((addMode || subtractMode) && MeasureFormatter.isUnitMeasure(locale, firstUnit)
				&& MeasureFormatter.isUnitMeasure(locale, secondUnit)){
			return MeasureFormatter.formatLine(locale, new NumberValue(locale, this.getValue()), firstUnit, quantity, false);
		}else if (MeasureFormatter.isUnitMeasure(locale, firstUnit) && MeasureFormatter.isUnitMeasure(locale, secondUnit) ){
			return MeasureFormatter.formatLine(locale, firstQuantity, firstUnit , quantity, true)+qualifier+
			MeasureFormatter.formatLine(locale, secondQuantity, secondUnit, quantity, true);
		}else{
			String firstUnitName = firstUnit.getUnitName(); 
			String secondUnitName = secondUnit.getUnitName();
			if (MeasureFormatter.isUnitMeasure(locale, firstUnit)){
				return MeasureFormatter.formatLine(locale, firstQuantity, firstUnit , quantity, true)+qualifier+
				secondQuantity.formatNumber(quantity, UnitCondition, UnitTable.isMetricWeightUnit(locale, secondUnitName))+
				" "+ secondUnitName;
			}else if (MeasureFormatter.isUnitMeasure(locale, secondUnit)){
				return firstQuantity.formatNumber(quantity, UnitCondition, UnitTable.isMetricWeightUnit(locale, firstUnitName))+
				" "+ firstUnitName+qualifier+
				MeasureFormatter.formatLine(locale, secondQuantity, secondUnit , quantity, true);
			}else{
				return firstQuantity.formatNumber(quantity, UnitCondition, UnitTable.isMetricWeightUnit(locale, firstUnitName))+
				" "+ firstUnitName+qualifier+
				secondQuantity.formatNumber(quantity, UnitCondition, UnitTable.isMetricWeightUnit(locale, secondUnitName))+
				" "+ secondUnitName;
			}
		}
	}
	
	public double getValue() {
		double result = 0;
		// Worked example: a first value of 1, a second value of 8 and a ratio of 0.0625 give 1.5
		// in add mode and 0.5 in subtract mode.
		double conv = UnitTable.getConversionRatio(locale, firstUnit.getUnitName(), secondUnit.getUnitName());
		if (conv != 0 ){
			if (addMode) {
				result = firstQuantity.getValue() + secondQuantity.getValue() * conv;
			}else if (subtractMode) {
				result = firstQuantity.getValue() - secondQuantity.getValue() * conv;
			}else{
				result = firstQuantity.getValue();
			}
		}else{
			// the second quantity is ignored when both units are not in the same unit group
			result = firstQuantity.getValue();
		}
		return result;
	}

	public String getSymbol(){
		return firstUnit.getSymbol();
	}

	/**
	 * Rebuilds the phrase in order: first amount, first unit, qualifier, second amount, second
	 * unit.
	 */
	public String getUnitName(){
		return firstQuantity.getUnitName()+" "+firstUnit.getUnitName()+
		qualifier+
		secondQuantity.getUnitName()+" "+secondUnit.getUnitName();
	}

	public float getScale() {
		return firstUnit.getScale();
	}


}
