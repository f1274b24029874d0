/*
 * Fills the inherited nutrient form from a TotalsReport built over a list of items, showing a
 * value and a daily-value percentage for each of 50 labelled slots.
 */
package norrirex.shoppinglist;

import java.util.Locale;
import java.util.Vector;

//------------------------------------------------------------
//
//   PortionPanel
//

public class PortionPanel extends NutrientFormBase {

    TotalsReport portions = null;


    public PortionPanel(Locale locale) {
        super(locale);
    }


 //------------------------------------------------------------
 //   loadPortions
 //

    public boolean loadPortions(Vector items, String mealStyle,
        int itemCount) {

    // compute the report

        portions = new TotalsReport(items, locale, itemCount);

    // set the description

        if (portions.hasValue()) {
            // The one-portion description appears only when the report has a value; otherwise the
            // scale line is blanked.
            scaleArea.setText(ShoppingList.getLocalizedString(
                "onePortionScaleDescription"));
        } else {
            scaleArea.setText("");
        }
        titleArea.setText(mealStyle);
        // The refuse labels are optional in the base form and are cleared when present.
        if (refuseDescValue != null) refuseDescValue.setText("");
        if (refusePercentValue != null) refusePercentValue.setText("");

    // set the nutrient values

        for (int i = 0; i < 50; i++) {
            if (valueLabels[i] != null) {
                valueLabels[i].setText(portions.format(i));
                percentLabels[i].setText(portions.getPercentDailyValue(i));
            }
        }

        refreshUnits();
        // Always reports success; TotalsReport does the computing.
        return true;

    }


 //------------------------------------------------------------
 //   clear
 //

    public void clear() {

        portions = null;
        super.clearValues();

    }

}
