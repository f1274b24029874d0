/*
 * Fills the inherited nutrient form from a NutritionInfo file and can later rescale the shown
 * values to another quantity. loadNutrients sets the header texts. For each of 50 nutrient slots
 * that has a label, it also sets the value and its share of the locale's daily value.
 * scaleNutrients recomputes both from the stored data, and clear drops the data and blanks the
 * form.
 */
package norrirex.shoppinglist;

import java.util.Locale;

//------------------------------------------------------------
//
//   NutrientPanel
//

public class NutrientPanel extends NutrientFormBase {

    NutritionInfo nutrientData = null;

    public NutrientPanel(Locale locale) {
        super(locale);
    }


 //------------------------------------------------------------
 //   loadNutrients
 //

    public boolean loadNutrients(String fileName) {

        try {
            nutrientData = new NutritionInfo(fileName, locale);

        // set the description

            scaleArea.setText(ShoppingList.getLocalizedString("scaleDescription") +
                nutrientData.getServingAmount() + " " +
                nutrientData.getServingUnit() + ":");
            titleArea.setText(nutrientData.getCategory());
            // The refuse labels are optional in the base form, so they are filled only when
            // present.
            if (refuseDescValue != null) refuseDescValue.setText(nutrientData.getSubCategory());
            if (refusePercentValue != null) refusePercentValue.setText(nutrientData.getSource());

        // set the nutrient values

            for (int i = 0; i < 50; i++) {
                if (valueLabels[i] != null) {
                    valueLabels[i].setText(nutrientData.getNutrientValue(i));
                    percentLabels[i].setText("");
                    // The percent is the value divided by the bundle's nutrient<i>DailyValue
                    // entry; e.g. 12 over 60 hands 0.2 to percentFormat. If either parse fails the
                    // percent stays blank.
                    if (!nutrientData.getNutrientValue(i).equals("")) {
                        try {
                            percentLabels[i].setText(NutrientFormBase.percentFormat.format(
                                NutrientFormBase.numberFormat.parse(nutrientData.getNutrientValue(i)).doubleValue() /
                                NutrientFormBase.numberFormat.parse(UnitTable.getBundleString(locale,
                                    "nutrient" + i + "DailyValue")).doubleValue()));
                        } catch (Exception e1) {}
                    }
                }
            }

            refreshUnits();

        } catch (Exception e) {
            // Any other failure, such as an unreadable file, returns false and may leave the form
            // partly updated.
            e.printStackTrace();
            return false;
        }

        return true;

    }


 //------------------------------------------------------------
 //   scaleNutrients
 //

    public void scaleNutrients(String label, float scale) {

        // Needs an earlier successful loadNutrients, because the stored nutrientData is read for
        // every non-blank value.
        scaleArea.setText(ShoppingList.getLocalizedString("scaleDescription") +
            label + ":");

        for (int i = 0; i < 50; i++) {
            // Blank slots stay blank. The value shown is the raw amount times scale over the
            // serving's grams, so 10 with scale 150 and 100 serving grams shows 15.
            if (valueLabels[i] != null && !valueLabels[i].getText().equals("")) {
                valueLabels[i].setText(NutrientFormBase.numberFormat.format(Float.parseFloat(
                    nutrientData.getNutrientValue(i)) * scale /
                    nutrientData.getServingGrams()));
                try {
                    percentLabels[i].setText(NutrientFormBase.percentFormat.format(
                        NutrientFormBase.numberFormat.parse(nutrientData.getNutrientValue(i)).doubleValue()
                        * scale / nutrientData.getServingGrams() /
                        NutrientFormBase.numberFormat.parse(UnitTable.getBundleString(locale,
                            "nutrient" + i + "DailyValue")).doubleValue()));
                } catch (Exception e1) {}
            }
        }

        refreshUnits();

    }


 //------------------------------------------------------------
 //   getNutrientData
 //

    public NutritionInfo getNutrientData() {
        return nutrientData;
    }


 //------------------------------------------------------------
 //   clear
 //

    public void clear() {

        nutrientData = null;
        super.clearValues();

    }

}
