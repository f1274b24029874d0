/*
 * Settings page for automatic update checks and the recipe-links address. buildUi fills the
 * controls from stored preferences, and apply writes them back and saves them. The day-count field
 * starts enabled only if index updates are on, and a ToggleEnabler links it to that check box
 * afterwards.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class UpdateOptionsPanel extends SettingsPanel {
  
  private JTextField daysField;
  private JTextField recipeLinksField;
  private JCheckBox softwareUpdateBox;
  private JCheckBox indexUpdateBox;

  public UpdateOptionsPanel() {
    this.buildUi();
  }

  private void buildUi() {
    int row = 0;
    // row tracks the next grid row. Blank labels pad the layout, and the last one takes vertical
    // weight 1.0, so extra height goes below the controls.
    this.addComponent(new JLabel(" "), 0, row++, 3, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
    this.softwareUpdateBox = new JCheckBox(ShoppingList.getLocalizedString("checkSoftwareUpdateAutomaticallyButton"));
    this.indexUpdateBox = new JCheckBox(ShoppingList.getLocalizedString("checkIndexUpdateAutomaticallyButton"));
    this.daysField = new norrirex.shoppinglist.LimitedTextField2(ShoppingList.getPreference("nbDaysCheckIndexUpdate"), 20);
    this.softwareUpdateBox.setSelected(ShoppingList.getPreference("checkSoftwareUpdateAutomatically").equals("true"));
    if (ShoppingList.getPreference("checkIndexUpdateAutomatically").equals("true")) {
      this.indexUpdateBox.setSelected(true);
      this.daysField.setEnabled(true);
    } else {
      this.indexUpdateBox.setSelected(false);
      this.daysField.setEnabled(false);
    }

    new norrirex.shoppinglist.ToggleEnabler(this.indexUpdateBox, this.daysField, true);
    this.recipeLinksField = new JTextField(ShoppingList.getPreference("recipeLinksURL"));
    this.addComponentAnchored(this.softwareUpdateBox, 0, row++, 3, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
    // The index box and day field share one row: the box sits in column 0, and the field spans
    // columns 1 and 2 and takes the horizontal weight.
    this.addComponentAnchored(this.indexUpdateBox, 0, row, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
    this.addComponent(this.daysField, 1, row++, 2, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
    this.addComponent(new JLabel(""), 0, row++, 3, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
    this.addComponent(new JLabel(ShoppingList.getLocalizedString("recipeLinksURLPrompt")), 0, row++, 3, 1, 5, 5, 0.0, 0.0, GridBagConstraints.HORIZONTAL);
    this.addComponent(this.recipeLinksField, 0, row++, 3, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
    this.addComponent(new JLabel(""), 0, row++, 3, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
    this.addComponent(new JLabel(""), 0, row++, 3, 1, 5, 5, 1.0, 1.0, GridBagConstraints.HORIZONTAL);
  }

  public void apply() {
    // Boolean preferences are stored as "true" or "false", matching the equals("true") tests used
    // when loading.
    ShoppingList.setPreference("checkSoftwareUpdateAutomatically", this.softwareUpdateBox.isSelected() ? "true" : "false");
    ShoppingList.setPreference("checkIndexUpdateAutomatically", this.indexUpdateBox.isSelected() ? "true" : "false");
    // The day count is saved only when the box is ticked and the text parses as an int. E.g. "7"
    // and "-3" are saved, but "7 days" is dropped and the old value stays.
    if (this.indexUpdateBox.isSelected()) {
      try {
        Integer.parseInt(this.daysField.getText());
        ShoppingList.setPreference("nbDaysCheckIndexUpdate", this.daysField.getText());
      } catch (NumberFormatException e) {
        ;
      }
    }

    // The links URL is saved exactly as typed, then every preference is written out.
    ShoppingList.setPreference("recipeLinksURL", this.recipeLinksField.getText());
    ShoppingList.savePreferences();
  }
}
