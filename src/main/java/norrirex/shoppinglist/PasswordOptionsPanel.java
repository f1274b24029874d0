/*
 * Builds the cookbook protection options: a password check box over a two-field password form,
 * then an export limit check box, stacked in rows 0 to 2 of the GridBag. The password fields start
 * disabled and are tied to the password check box through ToggleEnabler listeners, and each getter
 * reports its choice as an int that is -1 when its box is unchecked.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class PasswordOptionsPanel extends GridBagPanel {

	JCheckBox passwordCheck;
	JCheckBox limitCheck;
	JPasswordField passwordField;
	JPasswordField confirmField;

	public PasswordOptionsPanel() {
		buildUi();
	}

	private void buildUi() {
		int y = 0;
		passwordCheck = new JCheckBox(ShoppingList.getLocalizedString("passwordProtectCookbookCheckBox"));
		limitCheck = new JCheckBox(ShoppingList.getLocalizedString("limitExportCookbookCheckBox"));
		passwordField = new JPasswordField();
		confirmField = new JPasswordField();
		GridBagPanel panel = new GridBagPanel();
		passwordCheck.addActionListener(new ToggleEnabler(passwordCheck, passwordField));
		passwordCheck.addActionListener(new ToggleEnabler(passwordCheck, confirmField));
		passwordField.setEnabled(false);
		confirmField.setEnabled(false);

		addComponent(passwordCheck, 0, y++, 1, 1, 5, 5, 1.0, 0, GridBagConstraints.HORIZONTAL);

		panel.addComponent(new JLabel(ShoppingList.getLocalizedString("cookbookLockPasswordPrompt")), 0, 0, 1, 1, 5, 5, 0, 0, GridBagConstraints.HORIZONTAL);
		panel.addComponent(passwordField, 1, 0, 1, 1, 5, 5, 1.0, 0, GridBagConstraints.HORIZONTAL);
		panel.addComponent(new JLabel(ShoppingList.getLocalizedString("cookbookLockPasswordAgainPrompt")), 0, 1, 1, 1, 5, 5, 0, 0, GridBagConstraints.HORIZONTAL);
		panel.addComponent(confirmField, 1, 1, 1, 1, 5, 5, 1.0, 0, GridBagConstraints.HORIZONTAL);
		addComponent(panel, 0, y++, 1, 1, 0, 0, 1.0, 0, GridBagConstraints.BOTH);

		addComponent(limitCheck, 0, y++, 1, 1, 5, 5, 1.0, 0, GridBagConstraints.HORIZONTAL);

	}

	public boolean isPasswordValid() {
		// Valid when protection is off, or when both fields hold exactly the same text, an empty
		// pair included.
		return !passwordCheck.isSelected() || passwordField.getText().equals(confirmField.getText());

	}

	public int getPasswordHash() {
		if (passwordCheck.isSelected()) {
			// Returns the String hashCode of the entered text, not the text itself.
			return passwordField.getText().hashCode();
		}
		return -1;
	}

	public int getExportLimit() {
		if (limitCheck.isSelected()) {
			// A checked limit box always gives 1.
			return 1;
		}
		return -1;
	}
}
