/*
 * Settings page for adding recipe ingredients to the shopping list and for unit handling.
 * buildComponents creates the controls and sets each one from a stored string preference. Nothing
 * is written until apply copies every control back and saves the preferences once. Two buttons
 * hide the owning dialog while the never-add list or the substitution list is edited from the list
 * passed to the constructor, then show the dialog again.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class OptionsPanel extends SettingsPanel {

	private JRadioButton usUnitButton;
	private JRadioButton metricUnitButton;
	private JRadioButton weightVolumeButton;
	private JRadioButton allUnitsButton;
	private JRadioButton noUnitsButton;
	private JCheckBox addRecipeTitleBox;
	private JCheckBox convertCookedBox;
	private JCheckBox neverAddBox;
	private JCheckBox substitutionBox;
	private JCheckBox correctQuantitiesBox;
	private JButton editNeverAddButton;
	private JButton editSubstitutionButton;

	/**
	 * This dialog is hidden while a list editor is open and shown again afterwards.
	 */
	private JDialog dialog;
	/**
	 * Source data for both list editors.
	 */
	private Category3 list;
	
	public OptionsPanel(JDialog dialog, Category3 list){
		this.dialog = dialog;
		this.list = list;
		buildComponents();
	}

	
	private void buildComponents() {
		int row = 0;
		addRecipeTitleBox = new JCheckBox(ShoppingList.getLocalizedString("addRecipeTitleToCommentCheckBox"));
		// Any stored text other than "true" leaves the box unchecked.
		if (ShoppingList.getPreference("addRecipeTitle").equals("true")){
			addRecipeTitleBox.setSelected(true);
		}else{
			addRecipeTitleBox.setSelected(false);
		}
		correctQuantitiesBox = new JCheckBox(ShoppingList.getLocalizedString("correctSLQuantitiesForRefuseCheckBox"));
		if (ShoppingList.getPreference("correctSLQuantitiesForRefuse").equals("true")){
			correctQuantitiesBox.setSelected(true);
		}else{
			correctQuantitiesBox.setSelected(false);
		}
		convertCookedBox = new JCheckBox(ShoppingList.getLocalizedString("convertCookedIngredientCheckBox"));
		if (ShoppingList.getPreference("convertCookedIngredient").equals("true")){
			convertCookedBox.setSelected(true);
		}else{
			convertCookedBox.setSelected(false);
		}
		// The options panel groups the three recipe checkboxes, the unit radio buttons and the
		// list sub-panel under one titled border.
		GridBagPanel p = new GridBagPanel();
		p.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("addIngredientsFromRecipePrompt")));
		// Anchoring at WEST with fill NONE keeps each checkbox at its natural width on the left
		// edge.
		p.addComponentAnchored(addRecipeTitleBox, 0, 0, 2, 1, 5, 0, 1.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		p.addComponentAnchored(correctQuantitiesBox, 0, 1, 2, 1, 5, 0, 1.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		p.addComponentAnchored(convertCookedBox, 0, 3, 2, 1, 5, 0, 1.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		// Three exclusive choices for converting to preferred units, stored as two preferences.
		ButtonGroup bg = new ButtonGroup();
		weightVolumeButton = new JRadioButton(ShoppingList.getLocalizedString("usePreferredSLUnitsWeightVolumeRadioButton"));
		allUnitsButton = new JRadioButton(ShoppingList.getLocalizedString("usePreferredSLUnitsAllRadioButton"));		
		noUnitsButton = new JRadioButton(ShoppingList.getLocalizedString("usePreferredSLUnitsNoneRadioButton"));
		bg.add(weightVolumeButton);
		bg.add(allUnitsButton);
		bg.add(noUnitsButton);
		// usePreferredSLUnits set to "false" wins regardless of the second flag. Otherwise,
		// convertOnlyWeightAndVolumeUnits set to "true" picks weight and volume only, and any
		// other value picks all units.
		if (ShoppingList.getPreference("usePreferredSLUnits").equals("false")){
			noUnitsButton.setSelected(true);
		}else if (ShoppingList.getPreference("convertOnlyWeightAndVolumeUnits").equals("true")){
			weightVolumeButton.setSelected(true);
		}else{
			allUnitsButton.setSelected(true);
		}
		// A fresh group, so the measurement-system choice is independent of the conversion choice
		// above.
		bg = new ButtonGroup();
		usUnitButton = new JRadioButton(ShoppingList.getLocalizedString("USUnitRadioButton"));
		metricUnitButton = new JRadioButton(ShoppingList.getLocalizedString("metricUnitRadioButton"));		
		bg.add(usUnitButton);
		bg.add(metricUnitButton);
		// Only "true" selects metric; any other stored value falls back to US units.
		if (ShoppingList.getPreference("metricUnitsMode").equals("true")){
			metricUnitButton.setSelected(true);
		}else{
			usUnitButton.setSelected(true);
		}
		neverAddBox = new JCheckBox(ShoppingList.getLocalizedString("enableNeverAddListCheckBox"));
		// The two list-enable boxes take the comparison result directly, by the same rule as the
		// if-else blocks above.
		neverAddBox.setSelected(ShoppingList.getPreference("neverAddListEnabled").equals("true"));
		editNeverAddButton = new JButton(ShoppingList.getLocalizedString("editListButton"));
		editNeverAddButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent evt) {
				// The options dialog is hidden while the list editor is built, and shown again
				// both on success and after an open failure.
				getDialog(OptionsPanel.this).hide();
				try {
					// Building the table from the list can throw IOException, which is reported as
					// an open-failure warning.
					IngredientTable it = new IngredientTable(getList(OptionsPanel.this));  
					new EditDialog(
							it,
							ShoppingList.getLocalizedString("neverAddListEditorTitle"), 
							ShoppingList.getLocalizedString("neverAddTip") );
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("openFailedWarning"),
							ShoppingList.getLocalizedString("openFailedTitle"), JOptionPane.WARNING_MESSAGE);
				}				
				getDialog(OptionsPanel.this).show();				
			}
			
		});
		
		substitutionBox = new JCheckBox(ShoppingList.getLocalizedString("enableSubstitutionListCheckBox"));
		substitutionBox.setSelected(ShoppingList.getPreference("substitutionListEnabled").equals("true"));
		editSubstitutionButton = new JButton(ShoppingList.getLocalizedString("editListButton"));
		editSubstitutionButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent evt) {
				getDialog(OptionsPanel.this).hide();
				try {
					// Same flow as the never-add button, applied to the substitution list.
					SubstitutionList2 it = new SubstitutionList2(getList(OptionsPanel.this));  
					new EditDialog(
							it,
							ShoppingList.getLocalizedString("substitutionListEditorTitle"), 
							ShoppingList.getLocalizedString("substitutionTip") );
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("openFailedWarning"),
							ShoppingList.getLocalizedString("openFailedTitle"), JOptionPane.WARNING_MESSAGE);
				}				
				getDialog(OptionsPanel.this).show();				
			}
			
		});
		
		p.addComponentWithInsets(weightVolumeButton, 0, 4, 2, 1, 5, 5, 10, 0, 0.0, 0.0, GridBagConstraints.BOTH);
		p.addComponentWithInsets(allUnitsButton, 0, 5, 2, 1, 5, 5, 0, 0, 0.0, 0.0, GridBagConstraints.BOTH);
		p.addComponentWithInsets(noUnitsButton, 0, 6, 2, 1, 5, 5, 0, 10, 0.0, 0.0, GridBagConstraints.BOTH);
		// The US and metric buttons share one row, side by side.
		p.addComponent(usUnitButton, 0, 7, 1, 1, 5, 0, 0.0, 0.0, GridBagConstraints.BOTH);
		p.addComponent(metricUnitButton, 1, 7, 1, 1, 5, 0, 1.0, 0.0, GridBagConstraints.BOTH);
		GridBagPanel p2 = new GridBagPanel();
		// Each list row pairs its enable box with the button that opens that list's editor.
		p2.addComponent(neverAddBox, 0, 0, 1, 1, 0, 0, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
		p2.addComponent(editNeverAddButton, 1, 0, 1, 1, 0, 0, 1.0, 0.0, GridBagConstraints.NONE);
		p2.addComponent(substitutionBox, 0, 1, 1, 1, 0, 0, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
		p2.addComponent(editSubstitutionButton, 1, 1, 1, 1, 0, 0, 1.0, 0.0, GridBagConstraints.NONE);
		p.addComponentWithInsets(p2, 0, 8, 2, 1, 5, 5, 10, 0, 0.0, 0.0, GridBagConstraints.BOTH);
		
		addComponent(p, 0, row++, 2, 1, 5, 5, 1.0, 0.0, GridBagConstraints.BOTH);				
		// Unlike the options panel, this empty panel has a vertical weight of 1.0, so it takes the
		// spare height and keeps the options at the top.
		addComponent(new JPanel(), 0, row++, 2, 1, 5, 5, 1.0, 1.0, GridBagConstraints.HORIZONTAL);				
		
	}

	/**
	 * Writes every control back as a "true" or "false" string.
	 */
	public void apply(){
		if (addRecipeTitleBox.isSelected()){
			ShoppingList.setPreference("addRecipeTitle", "true");
		}else{
			ShoppingList.setPreference("addRecipeTitle", "false");
		}
		if (correctQuantitiesBox.isSelected()){
			ShoppingList.setPreference("correctSLQuantitiesForRefuse", "true");
		}else{
			ShoppingList.setPreference("correctSLQuantitiesForRefuse", "false");
		}
		if (convertCookedBox.isSelected()){
			ShoppingList.setPreference("convertCookedIngredient", "true");
		}else{
			ShoppingList.setPreference("convertCookedIngredient", "false");
		}
		// When no conversion is chosen, only usePreferredSLUnits is written, and
		// convertOnlyWeightAndVolumeUnits keeps its stored value.
		if (weightVolumeButton.isSelected()){
			ShoppingList.setPreference("usePreferredSLUnits", "true");
			ShoppingList.setPreference("convertOnlyWeightAndVolumeUnits","true");
		}else if (allUnitsButton.isSelected()){
			ShoppingList.setPreference("usePreferredSLUnits", "true");
			ShoppingList.setPreference("convertOnlyWeightAndVolumeUnits","false");
		}else{
			ShoppingList.setPreference("usePreferredSLUnits", "false");
		}
		if (metricUnitButton.isSelected()){
			ShoppingList.setPreference("metricUnitsMode", "true");
		}else{
			ShoppingList.setPreference("metricUnitsMode", "false");
		}
		if (neverAddBox.isSelected()){
			ShoppingList.setPreference("neverAddListEnabled", "true");
		}else{
			ShoppingList.setPreference("neverAddListEnabled", "false");
		}
		if (substitutionBox.isSelected()){
			ShoppingList.setPreference("substitutionListEnabled", "true");
		}else{
			ShoppingList.setPreference("substitutionListEnabled", "false");
		}
		// Preferences are saved only here, after all keys are set.
		ShoppingList.savePreferences();
	}

	/**
	 * Static accessors that the button listeners use to reach the panel's dialog and list.
	 */
	static JDialog getDialog(OptionsPanel panel){
		return panel.dialog;
	}

	static Category3 getList(OptionsPanel panel){
		return panel.list;
	}
	
}
