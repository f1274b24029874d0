/*
 * Panel listing custom unit weights with buttons to add, remove and edit them. The weights Vector
 * backs the list: it is redisplayed after each change, and WeightEditDialog reads it to refuse
 * duplicate names. Remove and Edit are enabled only while a row is selected. setWeights loads the
 * list from parallel arrays, and save writes a count followed by three lines for each entry.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WeightListPane extends GridBagPanel
{
	JButton addWeightButton, removeWeightButton, editWeightButton;
	JList weightList;
	/**
	 * Package-visible so that WeightEditDialog can scan it for duplicate names.
	 */
	Vector	weights = new Vector();

	public WeightListPane()
	{
		super();
		buildUi();
	}
	
	private void buildUi()
	{
		setBackground(Color.white);
		setBorder(BorderFactory.createTitledBorder(ShoppingList.getString("titleWeightEditPane")));

		weightList = new JList();
		weightList.setVisibleRowCount(4);
		weightList.addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Remove and Edit need a selected unit, so they follow the selection state.
					boolean enable = ! weightList.isSelectionEmpty();
					removeWeightButton.setEnabled(enable);
					editWeightButton.setEnabled(enable);
				}
			}
			);
		
		addWeightButton = new JButton(ShoppingList.getString("addWeightButton"));
      addWeightButton.setOpaque(false);
		addWeightButton.addActionListener
		(
			new ActionListener() { public void actionPerformed(ActionEvent e)
			{
				// A new unit starts at one display unit: 1 gram in metric mode, otherwise one
				// ounce's gram weight, so the dialog shows 1 in both cases.
				Ingredient ingredient;
				if (ShoppingList.getProperty("metricUnitsMode").equals("true")) {
					ingredient = new Ingredient("", (float)1);
				} else {
					ingredient = new Ingredient("", (float)1 * UnitTable.getGramWeight(ShoppingList.getUnitLocale(), ShoppingList.getString("ounceUnit")));
				}
				WeightEditDialog	dialog = new WeightEditDialog(WeightListPane.this, ingredient);
				if (dialog.confirm())
				{
					// The unit is added only after the dialog is confirmed, so a cancelled add
					// leaves no trace.
					weights.add(ingredient);
					weightList.setListData(weights);
					weightList.setSelectedValue(ingredient, true);
				}
			}
		});

		removeWeightButton = new JButton(ShoppingList.getString("removeWeightButton"));
      removeWeightButton.setOpaque(false);
		removeWeightButton.addActionListener
		(
			new ActionListener() { public void actionPerformed(ActionEvent e)
			{
				Ingredient ingredient = (Ingredient)weightList.getSelectedValue();
				// Only Yes removes the unit; No, Cancel or closing the dialog keep it.
				if (JOptionPane.showConfirmDialog(null, ShoppingList.getString("confirmRemoveWeightMss")) == JOptionPane.YES_OPTION)
				{
					weights.remove(ingredient);
					weightList.setListData(weights);
				}
			}
		});
		removeWeightButton.setEnabled(false);

		editWeightButton = new JButton(ShoppingList.getString("editWeightButton"));
      editWeightButton.setOpaque(false);
		editWeightButton.addActionListener
		(
			new ActionListener() { public void actionPerformed(ActionEvent e)
			{
				Ingredient ingredient = (Ingredient)weightList.getSelectedValue();
				// The dialog changes the selected Ingredient in place, so the list only needs
				// redisplaying to show a new name.
				if (new WeightEditDialog(WeightListPane.this, ingredient).confirm())
				{
					weightList.setListData(weights);
					weightList.setSelectedValue(ingredient, true);
				}
			}
		});
		editWeightButton.setEnabled(false);

		JScrollPane scroller = new JScrollPane(weightList);
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
		int row = 0;
		int column = 0;

		// The scrolling list spans rows 1 to 3 of column 0, with the three buttons stacked beside
		// it in column 1.
		addComponent(scroller,		column, row + 1, 1, 3, 5, 0, 1.0, 0.0, GridBagConstraints.BOTH);
		addComponent(addWeightButton,		column + 1, row + 1, 1, 1, 5, 0, 0.0, 1.0, GridBagConstraints.NONE);
		addComponent(removeWeightButton,	column + 1, row + 2, 1, 1, 5, 0, 0.0, 1.0, GridBagConstraints.NONE);
		addComponent(editWeightButton,		column + 1, row + 3, 1, 1, 5, 0, 0.0, 1.0, GridBagConstraints.NONE);
	}

	/**
	 * Replaces the list with per-person weights built from three parallel arrays indexed alike;
	 * for example a weight of 600 for 4 persons is stored as 150. A zero persons count gives an
	 * infinite or NaN weight from float division.
	 */
	public void setWeights(String	ingredientNames[], float	nbPersons[], float weights[])
	{
		this.weights.removeAllElements();
		
		for (int i = 0; i < ingredientNames.length; i++)
		{
			float weight = weights[i] / nbPersons[i];
			this.weights.add(
				new Ingredient(
					ingredientNames[i],
					weight
					));
		}
		
		weightList.setListData(this.weights);
	}

	/**
	 * Writes the number of units on one line, then for each unit a measure count of 1, its name
	 * and its weight, each on its own line; two units give seven lines.
	 */
	public void save(BufferedWriter writer) throws IOException
	{
		writer.write(String.valueOf(weights.size()));
		writer.newLine();
		
		for (int i = 0; i < weights.size(); i++)
		{
			Ingredient ingredient = (Ingredient)weights.get(i);
			// One measure.
			writer.write("1");
			writer.newLine();
			writer.write(ingredient.getName());
			writer.newLine();
			writer.write(String.valueOf(ingredient.getWeight()));
			writer.newLine();
		}
	}
}
