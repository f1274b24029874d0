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
            descriptionLabel.setText(ShoppingList.getLocalizedString(
                "onePortionScaleDescription"));
        } else {
            descriptionLabel.setText("");
        }
        categoryField.setText(mealStyle);
        if (subCategoryField != null) subCategoryField.setText("");
        if (sourceField != null) sourceField.setText("");

    // set the nutrient values

        for (int i = 0; i < 50; i++) {
            if (valueFields[i] != null) {
                valueFields[i].setText(portions.getNutrientValue(i));
                dailyValueFields[i].setText(portions.getDailyValue(i));
            }
        }

        refresh();
        return true;

    }


 //------------------------------------------------------------
 //   clear
 //

    public void clear() {

        portions = null;
        super.clear();

    }

}
