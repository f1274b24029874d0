/*
 * Describes a fixed set of recipe display options as parallel arrays indexed by option number, and
 * turns each option into text for a Recipe. Whether an option is on lives in ShoppingList
 * preferences under its option key, read by isEnabled and written by setEnabled as "true" or
 * "false". Defaults, visibility and editability are fixed arrays. getDisplayValue,
 * getFormattedValue and hasDisplayValue each pick a branch by comparing the option key at index i
 * with known key strings.
 */
package norrirex.shoppinglist;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class RecipeDisplayOptions {

    /**
     * Shared formatters, so every value from this class is formatted the same way; the integer and
     * percent formats use English rules, and the currency format uses the JVM default locale.
     */
    static NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.ENGLISH);
    static NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
    static NumberFormat percentFormat = NumberFormat.getPercentInstance(Locale.ENGLISH);

    static {
        // Grouping is turned off so large values print without separators, e.g. the integer 12345
        // prints as 12345 rather than 12,345.
        integerFormat.setGroupingUsed(false);
        currencyFormat.setGroupingUsed(false);
        percentFormat.setGroupingUsed(false);
    }
    /**
     * Option keys double as preference names. Every array below is indexed in the same order, so
     * an entry added here needs an entry at the same position in visible, editable, defaultValues,
     * promptKeys and promptKeysAlt, or lookups for that index throw
     * ArrayIndexOutOfBoundsException.
     */
    static String optionKeys[] = { 
        "displayCategoriesInRecipe", 
        "displayTotalYieldInRecipe",
        "displayPrepTimeInRecipe", 
        "displayTotalTimeInRecipe",
        "displaySourceInRecipe"};

    static boolean visible[] = { true, true, true, true, true };

    static boolean editable[] = { true, true, true, true, true };

    /**
     * Only the categories and source options start switched on.
     */
    static boolean defaultValues[] = { true, false, false, false, true };

    /**
     * Keys for the labels shown beside a value, resolved for a chosen locale by
     * getLocalizedPrompt.
     */
    static String promptKeys[] = { 
        "recipeCategoryPrompt", 
        "totalYieldPrompt", 
        "preparationTimePrompt", 
        "totalTimePrompt",
        "sourcePrompt"};

    /**
     * Keys for the wording of the option itself, resolved through ShoppingList in getPrompt.
     */
    static String promptKeysAlt[] = { 
        "displayCategoriesPrompt", 
        "displayTotalYieldPrompt", 
        "displayPrepTimePrompt", 
        "displayTotalTimePrompt",
        "displaySourcePrompt"};

    public static int getOptionCount() {
        return optionKeys.length;
    }

    /**
     * True only when the stored preference string is exactly "true", which is what setEnabled
     * writes for an enabled option.
     */
    public static boolean isEnabled(int i) {
        return ShoppingList.getPreference(optionKeys[i]).equals("true");
    }
    
    public static boolean isDefaultOn(int i) {
        return defaultValues[i];
    }
    
    public static boolean isEditable(int i) {
        return editable[i];
    }
    
    public static String getOptionKey(int i) {
        return optionKeys[i];
    }
    
    public static boolean isVisible(int i) {
        return visible[i];
    }
    
    public static String getPrompt(int i) {
        return ShoppingList.getLocalizedString(promptKeysAlt[i]);
    }
    
    public static void setEnabled(int i, boolean b) {
        ShoppingList.setPreference(optionKeys[i], b ? "true" : "false");
    }
    
    public static String getLocalizedPrompt(Locale l, int i) {
        return UnitTable.getBundleString(l, promptKeys[i]);
    }
    
    /**
     * Returns the unscaled recipe value for option i. Cost-per-portion branches divide by
     * getPortions() only when it is non-zero, e.g. a total cost of 12.0 over 4 portions gives 3.0,
     * while 0 portions gives an empty string instead of a division by zero. A key matching no
     * branch also gives an empty string.
     */
    public static String getDisplayValue(int i, Recipe r) {
        if(optionKeys[i].equals("displayCategoriesInRecipe")) {
            return r.getCategories();
        }
        else if(optionKeys[i].equals("displayTotalYieldInRecipe")) {
            return r.getServingsLabel();
        }
        else if(optionKeys[i].equals("displayPrepTimeInRecipe")) {
            return r.getDuration();
        }
        else if(optionKeys[i].equals("displayTotalTimeInRecipe")) {
            return r.getPortionSize();
        }
        else if(optionKeys[i].equals("displayTotalFoodCostInRecipe")) {
            return currencyFormat.format(r.computeTotalCost());
        }
        else if(optionKeys[i].equals("displayPortionCostInRecipe")) {
            if(r.getPortions() != 0) {
                return currencyFormat.format(r.computeTotalCost() / r.getPortions());
            }
            else {
                return "";
            }
        }
        else if(optionKeys[i].equals("displayTotalLaborCostInRecipe")) {
            return currencyFormat.format(r.computeTotalLabor());
        }
        else if(optionKeys[i].equals("displayLaborPortionCostInRecipe")) {
            if(r.getPortions() != 0) {
                return currencyFormat.format(r.computeTotalLabor() / r.getPortions());
            }
            else {
                return "";
            }
        }
        else if(optionKeys[i].equals("displayMarginInRecipe")) {
            // A ParseException from the margin or price calculation yields an empty string instead
            // of propagating to the caller.
            try {
                return percentFormat.format(r.getEffectiveMargin());
            } catch (ParseException e) {
                return "";
            }
        }
        else if(optionKeys[i].equals("displaySellingPriceInRecipe")) {
            try {
                return currencyFormat.format(r.computePricePerPortion());
            } catch (ParseException e) {
                return "";
            }
        }
        else if(optionKeys[i].equals("displaySourceInRecipe")) {
            return r.getNotes();
        }

        return "";
    }

    /**
     * Like getDisplayValue, but money values go through Recipe.withAlternate with a scaled and an
     * unscaled string. The scaled form multiplies by getScaleFactor() and, for per-portion values,
     * divides by getBaseAmount(): a total cost of 12.0 with scale factor 2 and base amount 4 gives
     * 6.0 scaled, beside 12.0 / getPortions() unscaled.
     */
    public static String getFormattedValue(
        int i, 
        Recipe r, 
        boolean subMeasures, 
        boolean abbreviateNames, 
        int lines) {
        if(optionKeys[i].equals("displayCategoriesInRecipe")) {
            return r.getCategories();
        }
        else if(optionKeys[i].equals("displayTotalYieldInRecipe")) {
            return r.formatPortionsLabel(subMeasures, lines);
        }
        else if(optionKeys[i].equals("displayPrepTimeInRecipe")) {
            return r.formatCookingTime(subMeasures);
        }
        else if(optionKeys[i].equals("displayTotalTimeInRecipe")) {
            return r.getPortionSize();
        }
        else if(optionKeys[i].equals("displayTotalFoodCostInRecipe")) {
            double cost = r.computeTotalCost();
            return r.withAlternate(
                subMeasures,
                currencyFormat.format(cost * r.getScaleFactor()),
                currencyFormat.format(cost),
                abbreviateNames,
                lines);
        }
        else if(optionKeys[i].equals("displayPortionCostInRecipe")) {
            if(r.getPortions() != 0) {
                double cost = r.computeTotalCost();
                return r.withAlternate(
                    subMeasures,
                    currencyFormat.format(cost * r.getScaleFactor() / r.getBaseAmount()),
                    currencyFormat.format(cost / r.getPortions()),
                    abbreviateNames,
                    lines);
            }
            else {
                return "";
            }
        }
        else if(optionKeys[i].equals("displayTotalLaborCostInRecipe")) {
            // Labor cost is held as a float here, while the other cost branches hold a double.
            float cost = r.computeTotalLabor();
            return r.withAlternate(
                subMeasures,
                currencyFormat.format(cost * r.getScaleFactor()),
                currencyFormat.format(cost),
                abbreviateNames,
                lines);
        }
        else if(optionKeys[i].equals("displayLaborPortionCostInRecipe")) {
            if(r.getPortions() != 0) {
                double cost = r.computeTotalLabor();
                return r.withAlternate(
                    subMeasures,
                    currencyFormat.format(cost * r.getScaleFactor() / r.getBaseAmount()),
                    currencyFormat.format(cost / r.getPortions()),
                    abbreviateNames,
                    lines);
            }
            else {
                return "";
            }
        }
        else if(optionKeys[i].equals("displayMarginInRecipe")) {
            try {
                return percentFormat.format(r.getEffectiveMargin());
            } catch (ParseException e) {
                return "";
            }
        }
        else if(optionKeys[i].equals("displaySellingPriceInRecipe")) {
            // The price per portion is turned back into a total by multiplying by getPortions()
            // before scaling, e.g. 3.0 per portion, 4 portions, scale 2 and base 4 give 3.0 * 4 *
            // 2 / 4 = 6.0 scaled, beside 3.0 unscaled.
            try {
                double cost = r.computePricePerPortion();
                return r.withAlternate(
                    subMeasures,
                    currencyFormat.format(cost * r.getPortions() * r.getScaleFactor() / r.getBaseAmount()),
                    currencyFormat.format(cost),
                    abbreviateNames,
                    lines);
            } catch (ParseException p) {
                return "";
            }
        }
        else if(optionKeys[i].equals("displaySourceInRecipe")) {
            return r.getNotes();
        }
        return "";
    }

    /**
     * Decides whether option i should be shown. The option must be enabled and, for most keys,
     * also have something to show, such as non-empty text or non-zero portions. The yield option
     * also counts as present when only a unit symbol is set. A key matching no branch returns
     * false.
     */
    public static boolean hasDisplayValue(int i, Recipe r) {
        if(optionKeys[i].equals("displayCategoriesInRecipe")) {
            return isEnabled(i) && !r.getCategories().equals("");
        }
        else if(optionKeys[i].equals("displayTotalYieldInRecipe")) {
            return isEnabled(i) && (r.getPortions() != 0 || !r.getUnitSymbol().equals(""));
        }
        else if(optionKeys[i].equals("displayPrepTimeInRecipe")) {
            return isEnabled(i) && !r.getDuration().equals("");
        }
        else if(optionKeys[i].equals("displayTotalTimeInRecipe")) {
            return isEnabled(i) && !r.getPortionSize().equals("");
        }
        else if(optionKeys[i].equals("displayTotalFoodCostInRecipe")) {
            return isEnabled(i);
        }
        else if(optionKeys[i].equals("displayPortionCostInRecipe")) {
            return isEnabled(i) && (r.getPortions() != 0);
        }
        else if(optionKeys[i].equals("displayTotalLaborCostInRecipe")) {
            return isEnabled(i);
        }
        else if(optionKeys[i].equals("displayLaborPortionCostInRecipe")) {
            return isEnabled(i) && (r.getPortions() != 0);
        }
        else if(optionKeys[i].equals("displayMarginInRecipe")) {
            return isEnabled(i);
        }
        else if(optionKeys[i].equals("displaySellingPriceInRecipe")) {
            return isEnabled(i) && (r.getPortions() != 0);
        }
        else if(optionKeys[i].equals("displaySourceInRecipe")) {
            return isEnabled(i) && !r.getNotes().equals("");
        }
        return false;
    }

}
