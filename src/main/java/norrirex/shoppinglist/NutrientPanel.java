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

            descriptionLabel.setText(ShoppingList.getLocalizedString("scaleDescription") +
                nutrientData.getServingAmount() + " " +
                nutrientData.getServingUnit() + ":");
            categoryField.setText(nutrientData.getCategory());
            if (subCategoryField != null) subCategoryField.setText(nutrientData.getSubCategory());
            if (sourceField != null) sourceField.setText(nutrientData.getSource());

        // set the nutrient values

            for (int i = 0; i < 50; i++) {
                if (valueFields[i] != null) {
                    valueFields[i].setText(nutrientData.getNutrientValue(i));
                    dailyValueFields[i].setText("");
                    if (!nutrientData.getNutrientValue(i).equals("")) {
                        try {
                            dailyValueFields[i].setText(NutrientFormBase.percentFormat.format(
                                NutrientFormBase.valueFormat.parse(nutrientData.getNutrientValue(i)).doubleValue() /
                                NutrientFormBase.valueFormat.parse(UnitTable.getBundleString(locale,
                                    "nutrient" + i + "DailyValue")).doubleValue()));
                        } catch (Exception e1) {}
                    }
                }
            }

            refresh();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;

    }


 //------------------------------------------------------------
 //   scaleNutrients
 //

    public void scaleNutrients(String label, float scale) {

        descriptionLabel.setText(ShoppingList.getLocalizedString("scaleDescription") +
            label + ":");

        for (int i = 0; i < 50; i++) {
            if (valueFields[i] != null && !valueFields[i].getText().equals("")) {
                valueFields[i].setText(NutrientFormBase.valueFormat.format(Float.parseFloat(
                    nutrientData.getNutrientValue(i)) * scale /
                    nutrientData.getServingGrams()));
                try {
                    dailyValueFields[i].setText(NutrientFormBase.percentFormat.format(
                        NutrientFormBase.valueFormat.parse(nutrientData.getNutrientValue(i)).doubleValue()
                        * scale / nutrientData.getServingGrams() /
                        NutrientFormBase.valueFormat.parse(UnitTable.getBundleString(locale,
                            "nutrient" + i + "DailyValue")).doubleValue()));
                } catch (Exception e1) {}
            }
        }

        refresh();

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
        super.clear();

    }

}
