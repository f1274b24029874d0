package norrirex.shoppinglist;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Base class for the formatted nutrition values of a recipe.
 *
 */
public abstract class NutritionValues
{
    /**
     * Records the energy unit at construction; getEnergyFactor compares it with the current
     * preference.
     */
    boolean inCalories;
    Locale locale;

    protected static NumberFormat integerFormat;
    protected static NumberFormat percentFormat;

    static
    {
        integerFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
        percentFormat = NumberFormat.getPercentInstance(Locale.ENGLISH);

        integerFormat.setMaximumFractionDigits(0);
        integerFormat.setGroupingUsed(false);
    }
    

    public NutritionValues(Locale locale)
    {
        this.locale = locale;
        
        //remember the energy unit in effect when the values were created
        inCalories = ShoppingList.getPreference("isDisplayEnergyInCal").equals("true");
    }

    /**
     * Converts stored energy to the current unit: 1 when the unit is unchanged, ×4.184 for kcal to
     * kJ, else ×1/4.184. E.g. 500 kcal stored and kJ now selected gives 2092.
     */
    public double getEnergyFactor()
    {
        //energy unit setting unchanged
        if (inCalories == ShoppingList.getPreference("isDisplayEnergyInCal").equals("true"))
        {
            return 1.0;
        }
        if (inCalories)
        {
            return 4.184000015258789;
        }
        return 0.23900573526602817;
    }

    /**@param type nutrient type, 1 being energy
    @return the indicated nutrition information for the recipe*/
    public String format(int type)
    {
        //check for energy conversion
        if (type == 1 && getEnergyFactor() != 1.0)
        {
            // Converted energy is shown as a whole number; unconverted values keep the subclass
            // format.
            return integerFormat.format(getValue(type));
        }
        return formatRaw(type);
    }

    /**@param type nutrient type
    @return the indicated nutrition information for the recipe, unconverted*/
    protected abstract String formatRaw(int type);

    /**@param type nutrient type
    @param scaleFactor multiplication factor
    @return the indicated nutrition information for the recipe multiplied by the scale factor*/
    public String format(int type, double scaleFactor)
    {
        if (scaleFactor == 1.0)//no scaling necessary
        {
            return format(type);
        }

        // Any scaling gives whole-number output, e.g. 2.4 × 2 = 4.8 is shown as "5".
        return integerFormat.format(getValue(type)*scaleFactor);
    }

    /**@param type nutrient type
    @return the indicated nutrition information for the recipe, unconverted*/
    protected abstract double getRawValue(int type);

    /**@param type nutrient type
    @return the indicated nutrition information for the recipe, with energy
    converted to the current energy unit*/
    public double getValue(int type)
    {
        if (type == 1)
        {
            return getRawValue(type)*getEnergyFactor();
        }

        return getRawValue(type);
    }

    public abstract double getAmount();

    protected abstract double getFat();
    protected abstract double getCarbohydrate();
    protected abstract double getProtein();

    /**@return the fat multiplied by the energy factor*/
    public double getScaledFat()
    {
        // Applies the energy factor to the macronutrient, matching a converted energy total.
        return getFat()*getEnergyFactor();
    }

    /**@return the carbohydrate multiplied by the energy factor*/
    public double getScaledCarbohydrate()
    {
        return getCarbohydrate()*getEnergyFactor();
    }

    /**@return the protein multiplied by the energy factor*/
    public double getScaledProtein()
    {
        return getProtein()*getEnergyFactor();
    }

    /**@return whether any nutrition information is provided for this recipe*/
    public abstract boolean hasValue();
    

    /**
    @param type nutrient type
    @return the indicated percent daily value for the indicated nutrition
    information for the recipe, or an empty string if no such DV exists*/
    public String getPercentDailyValue(int type)
    {
        try
        {
            // Value divided by the daily value from the locale bundle, e.g. 10 against 50 formats
            // as "20%". A missing key or unparsable text returns "".
            return percentFormat.format(getValue(type)
                /integerFormat.parse(UnitTable.getBundleString(locale, "nutrient"+type+"DailyValue")).doubleValue());
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    /**
    @param type nutrient type
    @param scaleFactor multiplication factor
    @return the indicated percent daily value for the indicated nutrition
    information for the recipe multiplied by the scale factor, or an empty
    string if no such DV exists*/
    public String getPercentDailyValue(int type, double scaleFactor)
    {
        try
        {
            return percentFormat.format(getValue(type)*scaleFactor
                /integerFormat.parse(UnitTable.getBundleString(locale, "nutrient"+type+"DailyValue")).doubleValue());
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    /**@param type nutrient type
    @return whether a DV exists for the indicated nutrition information*/
    public boolean hasDailyValue(int type)
    {
        try
        {
            // Checks only that the key exists; the value is not parsed, so getPercentDailyValue
            // can still return "".
            UnitTable.getBundleString(locale, "nutrient"+type+"DailyValue");
            return true;
        }
        catch (Exception exception)
        {
            return false;
        }
    }

}
