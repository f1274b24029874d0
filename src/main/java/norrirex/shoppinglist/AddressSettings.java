/*
 * Builds the preferences dialog's tabs and writes their values back as preferences. The
 * constructor adds seven settings panels, each under the localized title at the same index of a
 * parallel array. It then adds an e-mail tab whose fields start from the "SMTPServer",
 * "emailFrom", "emailTo" and "easyAccessEmailAddresses" preferences. Nothing is stored while the
 * user edits: refresh must be called to have every panel apply its values and to copy the e-mail
 * fields into the preferences.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The tabs of the preferences dialog. The last tab holds the e-mail
 * settings: SMTP server, sender and recipient addresses.
 */
public class AddressSettings extends JTabbedPane {

	/**
	 * Index of the e-mail tab: the seven panels take indexes 0 to 6, so the tab added last lands
	 * at 7, and adding or removing a panel shifts it.
	 */
	public static final int ADDRESS_TAB = 7;

	private SettingsPanel[] panels;
	private JTextField serverField;
	private JTextField fromField;
	private JTextField toField;
	private JTextArea addressesArea;

	public AddressSettings(JDialog dialog, Category3 list) {
		panels = new SettingsPanel[] {
			new OptionsPanel(dialog, list),
			new StartupSettingsPanel(),
			new FontSettingsPanel(),
			new PrintOptionsPanel(),
			new RecipeOptionsPanel(),
			new NutritionPreferencesPanel(),
			new UpdateOptionsPanel()
		};
		// Must keep the same length and order as panels, since tab i takes the title at titles[i].
		String[] titles = new String[] {"generalPreferencesTab", "startupPreferencesTab",
			"fontPreferencesTab", "printPreferencesTab", "recipePreferencesTab",
			"nutritionPreferencesTab", "updatePreferencesTab"};
		for (int i = 0; i < panels.length; i++)
			addTab(ShoppingList.getLocalizedString(titles[i]), panels[i]);

		GridBagPanel emailPanel = new GridBagPanel();
		serverField = new JTextField(ShoppingList.getPreference("SMTPServer"));
		fromField = new JTextField(ShoppingList.getPreference("emailFrom"));
		toField = new JTextField(ShoppingList.getPreference("emailTo"));
		addressesArea = new JTextArea(ShoppingList.getPreference("easyAccessEmailAddresses"), 5, 0);
		// Labels sit in column 0 with no horizontal weight and fields in column 1 with weight 1,
		// so only the fields widen with the dialog.
		emailPanel.addComponent(new JLabel(ShoppingList.getLocalizedString("SMTPServerPrompt")), 0, 0, 1, 1, 5, 5, 0, 0, GridBagConstraints.HORIZONTAL);
		emailPanel.addComponent(serverField, 1, 0, 1, 1, 5, 5, 1, 0, GridBagConstraints.HORIZONTAL);
		emailPanel.addComponent(new JLabel(ShoppingList.getLocalizedString("emailPrompt")), 0, 1, 1, 1, 5, 5, 0, 0, GridBagConstraints.HORIZONTAL);
		emailPanel.addComponent(fromField, 1, 1, 1, 1, 5, 5, 1, 0, GridBagConstraints.HORIZONTAL);
		emailPanel.addComponent(new JLabel(ShoppingList.getLocalizedString("toPrompt")), 0, 2, 1, 1, 5, 5, 0, 0, GridBagConstraints.HORIZONTAL);
		emailPanel.addComponent(toField, 1, 2, 1, 1, 5, 5, 1, 0, GridBagConstraints.HORIZONTAL);
		// The address list has no label and is the only cell with vertical weight, so it takes any
		// extra height.
		emailPanel.addComponent(addressesArea, 1, 3, 1, 1, 5, 5, 1, 1, GridBagConstraints.BOTH);
		addTab(ShoppingList.getLocalizedString("emailPreferencesTab"), emailPanel);
	}

	/** stores the settings of every tab */
	public void refresh() {
		// The panels apply their values first, then the e-mail fields are stored; the single-line
		// fields are trimmed, while the multi-line list is kept as typed.
		for (int i = 0; i < panels.length; i++)
			panels[i].apply();
		ShoppingList.setPreference("SMTPServer", serverField.getText().trim());
		ShoppingList.setPreference("emailFrom", fromField.getText().trim());
		ShoppingList.setPreference("emailTo", toField.getText().trim());
		ShoppingList.setPreference("easyAccessEmailAddresses", addressesArea.getText());
	}
}
