package norrirex.shoppinglist;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.NumberFormat;

/**
 * Write to a buffer a formatted nutritional element's value
 */

public class RoundedValueWriter implements ReportWriter {
	// Format limiting the value to three decimals
	static NumberFormat numberFormat;
	
	static {
		// Unlike the print panel, this format follows the default locale, so the decimal separator
		// may be a comma.
		numberFormat = NumberFormat.getInstance(ShoppingList.getDefaultLocale());
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(3);
		numberFormat.setGroupingUsed(false);
	}

	String name;
	NutritionScript nutritionData;
	
	public RoundedValueWriter(NutritionScript nutritionData, String name) {
		this.name = name;
		this.nutritionData = nutritionData;
	}
	
	public void writeTo(BufferedWriter bufferedWriter) throws IOException {
		// Labels that are not numbers are written unchanged.
		String inputValue = nutritionData.getVariable(name).getLabel();

		try {
			// Keep fewer decimals for larger values
			double doubleValue = Double.parseDouble(inputValue);
			// Precision drops as magnitude grows: 12.46 becomes 12, 3.46 becomes 3.5, 0.346
			// becomes 0.35 and 0.0346 becomes 0.035. Negative values always take the three-decimal
			// branch.
			if (doubleValue >= 10) {
				doubleValue = (double) Math.round(doubleValue);
			} else if (doubleValue >= 1) {
				doubleValue = (double) Math.round(10 * doubleValue) / 10;
			} else if (doubleValue >= .1) {
				doubleValue = (double) Math.round(100 * doubleValue) / 100;
			} else {
				doubleValue = (double) Math.round(1000 * doubleValue) / 1000;
			}

			inputValue = numberFormat.format(doubleValue);
		}
		catch (NumberFormatException e) {
			// Not a number: write the value as is
		}
		
		bufferedWriter.write(inputValue);
	}
}
