/*
 * Settings panel for recipe editing, recipe display and plain-text conversion options. buildUi
 * copies the current preference values and RecipeDisplayOptions into checkboxes and radio buttons.
 * apply writes them back and then saves the preferences, so nothing is stored until apply is
 * called.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RecipeOptionsPanel extends SettingsPanel {
	private JCheckBox useWizardBox;
	private JRadioButton plainSpacesButton;
	private JRadioButton plainTabsButton;
	private JCheckBox[] infoCheckBoxes;
	public RecipeOptionsPanel() {
		buildUi();
	}
	private void buildUi() {
		int currentY = 0;
		useWizardBox = new JCheckBox(ShoppingList.getLocalizedString("useRecipeEditorWizardPrompt"));
		// Only the exact string "true" ticks the box.
		useWizardBox.setSelected(ShoppingList.getPreference("useRecipeEditorWizard").equals("true"));
		//Recipe editor panel
		GridBagPanel editorPanel = new GridBagPanel();
		editorPanel.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("recipeEditorPrompt")));
		editorPanel.addComponentAnchored(useWizardBox,0,0,2,1,5,0,1,0,GridBagConstraints.NONE,GridBagConstraints.WEST);
		addComponent(editorPanel,0,currentY++,2,1,5,5,1,0,GridBagConstraints.BOTH);
		//Recipe display panel
		GridBagPanel displayPanel = new GridBagPanel();
		//Panel for display options
		displayPanel.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("selectInfoForRecipePrompt")));
		int nextX = 0;
		int nextOptions = 0;
		// One checkbox per display option, indexed the same way as RecipeDisplayOptions so that
		// apply can copy the states back by position.
		int optionCount = RecipeDisplayOptions.getOptionCount();
		infoCheckBoxes = new JCheckBox[optionCount];
		for (int i = 0; i < optionCount; i++) {
			infoCheckBoxes[i] = new JCheckBox(RecipeDisplayOptions.getPrompt(i));
			infoCheckBoxes[i].setSelected(RecipeDisplayOptions.isEnabled(i));
			displayPanel.addComponent(infoCheckBoxes[i],nextX,nextOptions,1,1,0,0,1,0,GridBagConstraints.HORIZONTAL);
			// Fills three columns before wrapping: options 0, 1 and 2 go in row 0 at columns 0, 1
			// and 2, then nextX resets and option 3 starts row 1.
			if (nextX==0 || nextX==1) nextX++;
			else { nextX = 0; nextOptions++; }
		}
		addComponent(displayPanel,0,currentY++,2,1,5,5,1,0,GridBagConstraints.BOTH);
		//Recipe conversion panel
		GridBagPanel convertPanel = new GridBagPanel();
		convertPanel.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("recipeImportExportPrompt")));
		ButtonGroup centerButtonGroup = new ButtonGroup();
		plainSpacesButton = new JRadioButton(ShoppingList.getLocalizedString("formatPlainTextRecipesWithSpacesPrompt"));
		plainTabsButton = new JRadioButton(ShoppingList.getLocalizedString("formatPlainTextRecipesWithTabsPrompt"));
		centerButtonGroup.add(plainSpacesButton);
		centerButtonGroup.add(plainTabsButton);
		// A "true" preference selects the spaces button and anything else the tabs button; the
		// group keeps exactly one selected, and apply maps it back the same way.
		if (ShoppingList.getPreference("centerPlainTextRecipes").equals("true")) plainSpacesButton.setSelected(true);
		else plainTabsButton.setSelected(true);
		convertPanel.addComponent(plainSpacesButton,0,0,1,1,0,0,1,0,GridBagConstraints.HORIZONTAL);
		convertPanel.addComponent(plainTabsButton,1,0,1,1,0,0,1,0,GridBagConstraints.HORIZONTAL);
		addComponent(convertPanel,0,currentY++,2,1,5,5,1,0,GridBagConstraints.BOTH);
		// An empty panel takes the last row, below the three groups.
		addComponent(new JPanel(),0,currentY++,2,1,5,5,1,1,GridBagConstraints.HORIZONTAL);
	}
	public void apply() {
		if (useWizardBox.isSelected()) ShoppingList.setPreference("useRecipeEditorWizard","true");
		else ShoppingList.setPreference("useRecipeEditorWizard","false");
		//Read check boxes
		int optionCount = RecipeDisplayOptions.getOptionCount();
		for (int i = 0; i < optionCount; i++) {
			RecipeDisplayOptions.setEnabled(i,infoCheckBoxes[i].isSelected());
		}
		if (plainSpacesButton.isSelected()) ShoppingList.setPreference("centerPlainTextRecipes","true");
		else ShoppingList.setPreference("centerPlainTextRecipes","false");
		// Display options go through RecipeDisplayOptions.setEnabled and the rest as preference
		// strings, all before this save.
		ShoppingList.savePreferences();
	}
}
