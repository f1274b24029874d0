package norrirex.shoppinglist;

import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;

/**
 * A nutritional information format handler
 */

public abstract class NutritionalInfoFormatter {
	
	/**
	 * Returns the formatted value for the given value index and name
	 */
	 public abstract String formatValue(NutritionValues nutritionData, int valueIndex, String valueName)
			throws ParseException, IOException;
	 
	/**
	 * Returns the formatted value scaled by the given factor for the given
	 * value index and name
	 */
	public abstract String formatScaledValue(NutritionValues nutritionData, int valueIndex,
			String valueName, double factor) throws ParseException, IOException;

	/**
	 * Return the formated name of the format
	 */
	public static String getFormatName(String name, Locale locale)
	{
		// Only "SHORT_FORMAT" and "LONG_FORMAT" are built-in names; any other name is resolved by
		// NutritionScript. A null name throws NullPointerException.
		if (name.equals("SHORT_FORMAT"))
			return ShoppingList.getLocalizedString("recipeInlineNutritionalInfoButton");
		
		if (name.equals("LONG_FORMAT"))
			return ShoppingList.getLocalizedString("recipeTableNutritionalInfoButton");

		return NutritionScript.getFormatName(name, locale);
	}
	
	/**
	 * Return the formated description of the format
	 */
	public static String getFormatDescription(String name, Locale locale)
	{
		if (name.equals("SHORT_FORMAT"))
			return ShoppingList.getLocalizedString("recipeInlineNutritionalInfoDescription");
		
		if (name.equals("LONG_FORMAT"))
			return ShoppingList.getLocalizedString("recipeTableNutritionalInfoDescription");

		return NutritionScript.getFormatDescription(name, locale);
	}

	/**
	 * Create the formatter for the format of the given name
	 */
	public static NutritionalInfoFormatter createFormat(String name, Locale locale) throws ParseException, IOException {
		// The short format is a NutritionFormatter built with false and the long format one built
		// with true. Every other name goes to NutritionScript.
		if (name.equals("SHORT_FORMAT"))
			return new NutritionFormatter(false, locale);
		
		if (name.equals("LONG_FORMAT"))
			return new NutritionFormatter(true, locale);

		return NutritionScript.createFormat(name, locale);
	}
	
	/**
	 * Creates the nutritional information formatter set in the preferences
	 */
	public static NutritionalInfoFormatter createDefaultFormat(Locale locale) throws ParseException, IOException
	{
		// The stored preference is used directly as the format name, so it must be a built-in name
		// or one NutritionScript accepts.
		String fileName = ShoppingList.getPreference("nutritionalInfoFormat");
		return createFormat(fileName, locale);
	}
}
