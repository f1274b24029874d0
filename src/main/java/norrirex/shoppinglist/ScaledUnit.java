/*
 * A unit whose name is the text a matcher found, with weights looked up in UnitTable by that name
 * and the unit's locale. getScale gives the unit's gram weight. The system-specific methods
 * convert only when isPlural reports a weight unit for that system; otherwise they keep the name
 * and use a scale of 1.
 */
package norrirex.shoppinglist;

import java.util.Locale;

public class ScaledUnit extends Unit
{
	// ########################################################################
	// VARIABLES
	// ########################################################################

	String unitName;

	// ########################################################################
	// CONSTRUCTORS
	// ########################################################################

	public ScaledUnit(Locale locale, Matcher2 matcher)
	{
		super(locale);
		unitName= matcher.getMatchedText();
	}

	// ########################################################################
	// PUBLIC METHODS
	// ########################################################################

	public String getSymbol()
	{
		return unitName;
	}

	public String getUnitName()
	{
		return unitName;
	}

	public float getScale()
	{
		return UnitTable.getGramWeight(locale, unitName);
	}

	// true if the unit is converted to a weight unit in the given system

	public boolean isPlural(int system)
	{
		// System 1 checks for metric weight units and system 2 for US weight units; any other
		// system value gives false, which means no conversion.
		if (system==1 && UnitTable.isMetricWeightUnit(locale, unitName))
			return true;
		else if (system==2 && UnitTable.isUsWeightUnit(locale, unitName))
			return true;
		else
			return false;
	}

	public String getUnitName(int system)
	{
		if (isPlural(system))
		{
			if (system==1)
				return UnitTable.getDefaultWeightUnit(locale);
			else
				return UnitTable.getMetricWeightUnit(locale);
		}
		else return getUnitName();
	}

	public double getScale(int system)
	{
		if (isPlural(system))
		{
			// The scale is the unit's gram weight divided by the target unit's gram weight; for
			// example, 240 grams over 1 gram gives 240.
			if (system==1)
				return UnitTable.getGramWeight(locale, unitName)/
					UnitTable.getGramWeight(locale,
					UnitTable.getDefaultWeightUnit(locale));
			else
				return UnitTable.getGramWeight(locale, unitName)/
					UnitTable.getGramWeight(locale,
					UnitTable.getMetricWeightUnit(locale));
		}
		else return 1;
	}
}
