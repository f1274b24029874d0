/*
 * A unit built from a parse match whose first child holds a required base unit plus optional pre-
 * and post-qualifier words, which are wrapped around every name the unit gives. Scales and
 * weight-unit switches are looked up in UnitTable for the unit's locale.
 */
package norrirex.shoppinglist;

import java.util.Locale;

public class UnitSpec extends Unit {
    String baseUnit;
    String preQualifier = null;
    String postQualifier = null;

    public UnitSpec(Locale loc, Matcher2 m) {
        super(loc);
        Matcher2 spec = m.getChild(0);
        if (spec.hasDescendant("unitPreQualifier")) {
            preQualifier = spec.findDescendant("unitPreQualifier").getMatchedText();
        }
        if (spec.hasDescendant("unitPostQualifier")) {
            postQualifier = spec.findDescendant("unitPostQualifier").getMatchedText();
        }
        baseUnit = spec.findDescendant("baseUnit").getMatchedText();
    }

    public String getSymbol() {
        return baseUnit;
    }

    public String qualify(String unit) {
        // Qualifiers are joined with single spaces; pre "large", unit "can" and no post qualifier
        // give "large can".
        return  (preQualifier != null ? preQualifier + " " : "") +
                unit + 
                (postQualifier != null ? " " + postQualifier : "");
    }

    public String getUnitName() {
        return qualify(baseUnit);
    }

    public float getScale() {
        return UnitTable.getGramWeight(locale, baseUnit);
    }

    /**
     * True only for system 1 with a metric weight base unit, or system 2 with a US weight base
     * unit; any other system value gives false.
     */
    public boolean isPlural(int system) {
        if (system == 1 && 
            UnitTable.isMetricWeightUnit(locale, baseUnit))
            return true;
        if (system == 2 &&
            UnitTable.isUsWeightUnit(locale, baseUnit)) 
            return true;
        return false;
    }

    /**
     * For those cases the name switches to the locale's default weight unit (system 1) or metric
     * weight unit (system 2), keeping the qualifiers.
     */
    public String getUnitName(int system) {
        if (isPlural(system)) {
            if (system == 1) 
                return qualify(UnitTable.getDefaultWeightUnit(locale));
            else 
                return qualify(UnitTable.getMetricWeightUnit(locale));
        } 
        return getUnitName();
    }

    /**
     * The base unit's gram weight divided by that of the switched-to unit; 1000 g over 1 g gives
     * 1000. Returns 1.0 when no switch applies.
     */
    public double getScale(int system) {
        if (isPlural(system)) {
            if (system == 1) {
                float defaultScale = UnitTable.getGramWeight(locale, UnitTable.getDefaultWeightUnit(locale));
                return UnitTable.getGramWeight(locale, baseUnit) / defaultScale;
            } else {
                float defaultScale = UnitTable.getGramWeight(locale, UnitTable.getMetricWeightUnit(locale));
                return UnitTable.getGramWeight(locale, baseUnit) / defaultScale;
            }
        } else {
            return 1.0;
        }
    }
}
