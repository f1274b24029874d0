/*
 * Single amount with one unit, parsed from a match that holds a quantity and either a unit or a
 * generalUnit child. format chooses between the parsed wording, a measure line, and a plain number
 * followed by the unit name.
 */
package norrirex.shoppinglist;

import java.util.Locale;

public class SimpleQuantity extends LocalizedQuantity {
	NumberFormatter quantity;
	Unit unit;
	
	public SimpleQuantity(Locale locale, Matcher2 m){
		super(locale);
		m = m.getChild(0);
		quantity = NumberFormatter.create(locale, m.findChild("quantity"));
		if (m.hasChild("unit")){
			unit = Unit.createUnit(locale, m.findChild("unit"));
		}else {
			unit = Unit.createUnit(locale, m.findChild("generalUnit"));
		}
	}
	
	public String format(double quantity, int UnitCondition){
		String tmp;
		// For a unit that is not plural, a quantity of 1 returns the parsed text; other quantities
		// are formatted without the unit's scale.
		if (!unit.isPlural(UnitCondition)){
			if (quantity == 1){
				return getUnitName();
			}else{
				tmp = unit.getUnitName();
				if (MeasureFormatter.isUnitMeasure(locale, unit)){
					return MeasureFormatter.formatLine(locale, this.quantity, unit, quantity, false);
				}else{
					return this.quantity.formatNumber(quantity, UnitCondition, UnitTable.isMetricWeightUnit(locale, tmp))+
					" "+ tmp;
				}
			}
		}else{
			// For a plural unit, the number is multiplied by the unit's factor for this condition
			// before formatting.
			tmp = unit.getUnitName(UnitCondition);
			return this.quantity.formatNumber(quantity*unit.getScale(UnitCondition), UnitCondition, UnitTable.isMetricWeightUnit(locale, tmp))+
			" "+ tmp;
		}
	}
	
	public double getValue() {
		return quantity.getValue();
	}

	public String getSymbol(){
		return unit.getSymbol();
	}

	public String getUnitName(){
		return quantity.getUnitName()+" "+unit.getUnitName();
	}

	public float getScale() {
		return unit.getScale();
	}
}
