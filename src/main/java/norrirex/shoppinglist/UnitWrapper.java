/*
 * Formatting, symbol, name and scale are all delegated to the Unit built from the match. getValue
 * always returns 1, so a bare unit reads as a single one of itself.
 */
package norrirex.shoppinglist;

import java.util.Locale;

/**
 * This class wraps Units to make them appear as quantities
 */
public class UnitWrapper extends Quantity {
	Unit unit;
	Locale locale;
	
	public UnitWrapper(Locale locale, Matcher2 m){
		this.locale = locale;
		unit = Unit.createUnit(locale, m);
	}

	public	String format(double baseScale, int unitCondition)
				{
		return unit.format(baseScale, unitCondition);
	}

	public double getValue() {
		return 1;
	}

	public String getSymbol() {
		return unit.getSymbol();
	}

	public String getUnitName() {
		return unit.getUnitName();
	}

	public float getScale() {
		return unit.getScale();
	}
}
