/*
 * Builds nutrition text for a locale from a NutritionValues object: a localized header, then the
 * displayed nutrients in a fixed order. The order is 1, 2, 3 (followed by its children 39 to 41),
 * 42, 5 to 38, then 43 to 49. When html is set, each nutrient gets its own row from formatRow,
 * styled by mode: padded columns for 0, tab-separated text for 1, HTML table rows for any other
 * mode. When html is clear, all nutrients go on one line joined by "; ". The scale multiplies
 * every value; formatValue passes 1.0.
 */
package norrirex.shoppinglist;

import java.util.Locale;

/**
 * Formats nutrition values as padded text (mode 0), tab-separated text (mode 1) or HTML (any other mode).
 */
public class NutritionFormatter extends NutritionalInfoFormatter {
	
	/**
	 * This flag chooses between one row per nutrient and a single line, independently of mode.
	 */
	public boolean html = false;
	public Locale locale = null;
	
	public NutritionFormatter(boolean html, Locale locale) {
		this.html = html;
		this.locale = locale;
	}

    /* Formats the values unscaled. */
	public String formatValue(NutritionValues n, int i, String l) {
		return formatNutrients(n, i, l, 1.0);
	}

    /* Formats the values multiplied by the given scale. */
	public String formatScaledValue(NutritionValues n, int i, String l, double scale) {
		return formatNutrients(n, i, l, scale);
	}

	/**
	 * Produces "name value unit", adding the percent of daily value in parentheses when one
	 * exists.
	 */
	private String formatAmount(NutritionValues n, int i, double scale) {
		String s = NutritionInfo.getNutrientShortName(locale, i) + " " + n.format(i, scale) + NutritionInfo.getNutrientUnit(locale, i);
		if (n.hasDailyValue(i)){
			s += " (" + n.getPercentDailyValue(i, scale) + ")"; 
		}
		return s;
	}

	private String formatRow(NutritionValues n, int i, int mode, boolean isChild, String line, double scale) {
		if (mode == 0) {
			// Child nutrients get a three-space indent and a 13-character name column instead of
			// 20.
			String indent = isChild ? TextFormatter.spaces(3) : TextFormatter.spaces(0);
			int width = isChild ? 13 : 20;
			String s = indent + TextFormatter.pad(NutritionInfo.getNutrientShortName(locale, i), width, 1);
			s = s  + TextFormatter.pad(n.format(i, scale) + NutritionInfo.getNutrientUnit(locale, i), 12, 2);
			if (n.hasDailyValue(i)){
				s = s  + TextFormatter.pad(" (" + n.getPercentDailyValue(i, scale) + ")", 8, 2);
			}
			return s + line;
		}
		else if (mode == 1) {
			String indent = isChild ? "   " : "";
			// The name, value and percentage are tab-separated; a child row is indented with three
			// plain spaces.
			String s = indent + NutritionInfo.getNutrientShortName(locale, i) + "\t" + n.format(i, scale) + NutritionInfo.getNutrientUnit(locale, i);
			if (n.hasDailyValue(i)){
				s = s + "\t (" + n.getPercentDailyValue(i, scale) + ")"; 
			}
			return s + line;
		}
		else {
			// Child rows are indented with three non-breaking spaces. The third cell holds the
			// percentage and stays empty when there is no daily value.
			String indent = isChild ? "&nbsp;&nbsp;&nbsp;" : "";
			String s = "<TR><TD align=left>" + indent + NutritionInfo.getNutrientShortName(locale, i);
			s = s + "<TD align=right>" + n.format(i, scale) + NutritionInfo.getNutrientUnit(locale, i) + "<TD align=right>";
			if (n.hasDailyValue(i)){
				s = s + " (" + n.getPercentDailyValue(i, scale) + ")"; 
			}
			return s + line;
		}
	}

    /**
     * Builds the nutrition text: one row per displayed nutrient when html is set,
     * otherwise a single line separated by semicolons.
     */
	public String formatNutrients(NutritionValues n, int mode, String lineTerminator, double scale) {
		// string buffer is the prefix of the info
		StringBuffer info = new StringBuffer();
		// Text modes start with two line terminators before the header, while other modes open a
		// paragraph. The per-serving prompt is added only when n.hasValue() is true.
		if (mode == 0 || mode == 1) {
			info.append(lineTerminator + lineTerminator + UnitTable.getBundleString(locale, "recipeNutritionalInfoPrompt1"));
			if (n.hasValue()) info.append(UnitTable.getBundleString(locale, "recipePerServingPrompt"));
		} else {
			info.append("<P>" + UnitTable.getBundleString(locale, "recipeNutritionalInfoPrompt1"));
			if (n.hasValue()) info.append(UnitTable.getBundleString(locale, "recipePerServingPrompt"));
		}

	    info.append(UnitTable.getBundleString(locale, "recipeNutritionalInfoPrompt2"));

		if (html) {
			if (mode == 0 || mode == 1) {
				info.append(lineTerminator);
			}
			else {
				// Opens the table that the formatRow rows fill.
				info.append("<BR>" + lineTerminator + "<TABLE>");
			}
			if (NutritionInfo.isNutrientDisplayed(1)) info.append(formatRow(n, 1, mode, false, lineTerminator, scale));
			if (NutritionInfo.isNutrientDisplayed(2)) info.append(formatRow(n, 2, mode, false, lineTerminator, scale));	
			if (NutritionInfo.isNutrientDisplayed(3)) {
				info.append(formatRow(n, 3, mode, false, lineTerminator, scale));
				if (NutritionInfo.isNutrientDisplayed(39)) info.append(formatRow(n, 39, mode, true, lineTerminator, scale));
				if (NutritionInfo.isNutrientDisplayed(40)) info.append(formatRow(n, 40, mode, true, lineTerminator, scale));
				if (NutritionInfo.isNutrientDisplayed(41)) info.append(formatRow(n, 41, mode, true, lineTerminator, scale));
			}
			if (NutritionInfo.isNutrientDisplayed(42)) info.append(formatRow(n, 42, mode, false, lineTerminator, scale));
			for (int i = 5; i < 39; i++) {
				if (NutritionInfo.isNutrientDisplayed(i)) info.append(formatRow(n, i, mode, false, lineTerminator, scale));
			}
			for (int i = 43; i < 50; i++) {
				if (NutritionInfo.isNutrientDisplayed(i)) info.append(formatRow(n, i, mode, false, lineTerminator, scale));
			}
			if (mode == 2) {
				info.append(lineTerminator + "</TABLE>");
			}
		}
		else {
			// The separator is written before every nutrient except the first one that is
			// displayed. For example, if only nutrients 2 and 5 are shown, the result is "X; Y".
			boolean first = true;
			if (NutritionInfo.isNutrientDisplayed(1)) {
				info.append(formatAmount(n, 1, scale));
				first = false;
			}
			if (NutritionInfo.isNutrientDisplayed(2)) {
				if (!first) info.append("; ");
				info.append(formatAmount(n, 2, scale));
				first = false;
			}
			if (NutritionInfo.isNutrientDisplayed(3)) {
				if (!first) info.append("; ");
				info.append(formatAmount(n, 3, scale));
				first = false;
				// The parenthesized group follows nutrient 3 with no space and uses ", " between
				// its items, as in "C 10g(A 2g, B 1g)".
				if (NutritionInfo.isNutrientDisplayed(39) || NutritionInfo.isNutrientDisplayed(40) || NutritionInfo.isNutrientDisplayed(41)) {
					info.append("(");
					boolean f = true;
					if (NutritionInfo.isNutrientDisplayed(39)) {
						info.append(formatAmount(n, 39, scale));
						f = false;
					}
					if (NutritionInfo.isNutrientDisplayed(40)) {
						if (!f) info.append(", ");
						info.append(formatAmount(n, 40, scale));
						f = false;
					}
					if (NutritionInfo.isNutrientDisplayed(41)) {
						if (!f) info.append(", ");
						info.append(formatAmount(n, 41, scale));
						f = false;
					}
					info.append(")");
				}
			}			
			if (NutritionInfo.isNutrientDisplayed(42)) {
				if (!first) info.append("; ");
				info.append(formatAmount(n, 42, scale));
				first = false;
			}
			for (int i = 5; i < 39; i++) {
				if (NutritionInfo.isNutrientDisplayed(i)) {
					if (!first) info.append("; ");
					info.append(formatAmount(n, i, scale));
					first = false;
				}
			}
			for (int i = 43; i < 50; i++) {
				if (NutritionInfo.isNutrientDisplayed(i)) {
					if (!first) info.append("; ");
					info.append(formatAmount(n, i, scale));
					first = false;
				}
			}
		}
		return info.toString();
	}
}
