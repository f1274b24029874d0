/*
 * Form for the name and weight of one custom unit, editing the Ingredient passed in directly. In
 * metric mode the stored weight is shown and entered as is; otherwise it is shown in ounces by
 * dividing by the ounce's gram weight, and entries are multiplied back. confirm shows the form in
 * an OK/Cancel dialog, refuses a name that matches another unit in the owner's list, and writes
 * the new values into the Ingredient.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

class WeightEditDialog extends GridBagPanel
{
	Ingredient				unit;
	JTextField				nameField, valueField;
	/**
	 * Its weights list is scanned to refuse duplicate names.
	 */
	private final WeightListPane owner;

	public WeightEditDialog(WeightListPane owner, Ingredient	inUnit)
	{
		super();

		this.owner = owner;
		unit = inUnit;
		buildForm();
	}

	private void buildForm()
	{
		nameField		= new LimitedTextField2(unit.getName(), 100);
		if (ShoppingList.getProperty("metricUnitsMode").equals("true")) {
			valueField 		= new LimitedTextField2(String.valueOf(unit.getWeight()),	100);
		} else {
			// For example, with an ounce of 28.35 grams a stored weight of 283.5 is shown as 10.0.
			valueField 		= new LimitedTextField2(String.valueOf((unit.getWeight()) / UnitTable.getGramWeight(ShoppingList.getUnitLocale(), ShoppingList.getString("ounceUnit"))),	100);
		}
      valueField.setInputVerifier(new NumberVerifier(true));

		int row = 0;
		
		// Add controls.
		addComponent(new JLabel(
			ShoppingList.getString("unitNamePrompt")),
			0, row, 1, 1,
			5,
			5,
			0.0, 0.0,
			GridBagConstraints.HORIZONTAL);
		addComponent(nameField,	1, row++, 1, 1,
			5,
			5,
			1.0, 0.0,
			GridBagConstraints.HORIZONTAL);
		if (ShoppingList.getProperty("metricUnitsMode").equals("true")) {
			addComponent(new JLabel(
				ShoppingList.getString("unitMetricValuePrompt")),
				0, row, 1, 1,
				5,
				5,
				0.0, 0.0,
				GridBagConstraints.HORIZONTAL);
		} else {
			addComponent(new JLabel(
				ShoppingList.getString("unitUSValuePrompt")),
				0, row, 1, 1,
				5,
				5,
				0.0, 0.0,
				GridBagConstraints.HORIZONTAL);
		}
		addComponent(valueField,	1, row++, 1, 1,
			5,
			5,
			1.0, 0.0,
			GridBagConstraints.HORIZONTAL);
	}

	public boolean	confirm()
	{
		// Returns true only when OK is pressed and the name is not taken by another unit; Cancel,
		// or a duplicate name, leaves the unit unchanged.
		if (JOptionPane.showConfirmDialog(null, this, null, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
		{
			// Look if the unit name has already been defined.
			String name = UnitTable.canonicalUnit(ShoppingList.getUnitLocale(), nameField.getText());
			
			Enumeration units = owner.weights.elements();
			while (units.hasMoreElements()) {
				Ingredient i = (Ingredient)units.nextElement();
				// The unit being edited is skipped, so keeping its current name is not a
				// duplicate.
				if (i != unit && UnitTable.sameUnit(ShoppingList.getUnitLocale(), i.getName(), name)) {
					UiUtil.showMessage(ShoppingList.getString("unitAlreadyDefinedWarning"));
					return false;
				}
			}

			// The name is stored in canonical form and is kept even if the weight fails to parse,
			// in which case true is still returned.
			unit.setName(name);
			try
			{
				if (ShoppingList.getProperty("metricUnitsMode").equals("true")) {
					unit.setWeight(Float.parseFloat(valueField.getText()));
				} else {
					unit.setWeight(
						Float.parseFloat(valueField.getText())
							* UnitTable.getGramWeight(ShoppingList.getUnitLocale(), ShoppingList.getString("ounceUnit")));
				}
			}
			// Bad format: keep the previous weight.
			catch (NumberFormatException e) {}
			return true;
		}
		return false;
	}
}
