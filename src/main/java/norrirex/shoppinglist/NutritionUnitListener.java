/*
 * Keeps the same mass when the unit box changes, converting the quantity field from the previously
 * selected unit to the new one through the UnitTable.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

class NutritionUnitListener implements ActionListener {

	UnitTable nutrition;
	JComboBox unitBox;
	JTextField quantityField;
	String selectedUnit;
	private final NutritionDialog dialog;
	
  public NutritionUnitListener(NutritionDialog dialog, UnitTable nutrition, JComboBox unitBox, JTextField quantityField) {
		this.dialog = dialog;
		this.nutrition = nutrition;
		this.unitBox = unitBox;
		this.quantityField = quantityField;
		selectedUnit = (String)unitBox.getSelectedItem();
  }

	/**
	 * Called after each mode switch so that conversions use the new table and start from the box's
	 * current unit.
	 */
	public void setNutrition(UnitTable nutrition) {
		this.nutrition = nutrition;
		selectedUnit = (String)unitBox.getSelectedItem();
	}
	
	public void actionPerformed(ActionEvent e) {
		// The old unit's grams must be read before selectedUnit is updated. For example, 2 of a
		// 240 g unit switched to a 1 g unit gives 2*240/1 = 480.
		float grams = nutrition.getGramsOf(selectedUnit);
		selectedUnit = (String)unitBox.getSelectedItem();
		quantityField.setText(NutritionDialog.numberFormat.format(Float.parseFloat(dialog.quantityField.getText())*grams/nutrition.getGramsOf(selectedUnit)));
	}
}
