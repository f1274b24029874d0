/*
 * Produces a label for a value chosen by type code. Code 0 formats the food's value at the
 * script's scale, and 1 to 3 give the nutrient's short name, prompt and unit for the locale. Code
 * 5 gives the percent daily value, 4 and 6 yield "1." or "0." flags, and any other code gives an
 * empty string.
 */
package norrirex.shoppinglist;

public class FormattedValue extends AbstractLabel {

  int value;
  int type;
  
  public FormattedValue(NutritionScript script, int value, int type) {
    super(script);
    this.value=value;
    this.type=type;
  }

  public void setValue(int value) {
    this.value=value;
  }
  
  public String getLabel() {
    switch(type) {
      case 0:
        return source.getFood().format(value,source.getScale());
      case 1:
        return NutritionInfo.getNutrientShortName(source.getLocale(),value);
      case 2:
        return NutritionInfo.getNutrientPrompt(source.getLocale(),value);
      case 3:
        return NutritionInfo.getNutrientUnit(source.getLocale(),value);
      case 4:
        return NutritionInfo.isNutrientDisplayed(value)?"1.":"0.";
      case 5:
        return source.getFood().getPercentDailyValue(value,source.getScale());
      case 6:
        return source.getFood().hasDailyValue(value)?"1.":"0.";
    }
    return "";
  }
}
