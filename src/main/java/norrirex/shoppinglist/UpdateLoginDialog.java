/*
 * Shows a modal form for changing the account email and password, posts the old and new values to
 * the server, and reacts to its one-word reply. The constructor builds the form, centres and shows
 * the dialog, and returns once the dialog is disposed. On success the new email and the password
 * hash returned by the server are written to the preferences and saved.
 */
package norrirex.shoppinglist;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URLEncoder;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class UpdateLoginDialog extends JDialog
{
	private JTextField		emailField;
	private JTextField		passwordField;
	private JTextField		newEmailField;
	private JTextField		newPasswordField;

	public UpdateLoginDialog()
	{
		// The owner is a fresh frame that is never shown; true makes the dialog modal, so show()
		// below blocks until dispose.
		super(new JFrame(), ShoppingList.getLocalizedString("updateLoginInfoTitle"), true);

		// ESC closes the dialog

		KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		((JComponent)getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc, "cancelUpdate");
		((JComponent)getContentPane()).getActionMap().put("cancelUpdate", new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			});

		// Build form

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		buildForm();
		pack();
		Point pt = ShoppingList.getScreenCenter();
		setLocation(pt.x - getSize().width / 2, pt.y - getSize().height / 2);
		show();
	}

	private void buildForm()
	{
		GridBagPanel panel = new GridBagPanel();

		// Prefilled with the DBemail preference, which emailFrom replaces when that is non-empty;
		// the new email field gets emailFrom the same way.
		emailField = new LimitedTextField2(ShoppingList.
						getPreference("DBemail"), 200);
		if (!ShoppingList.getPreference("emailFrom").equals(""))
			emailField.setText(ShoppingList.getPreference("emailFrom"));
		passwordField = new JPasswordField("");
		newEmailField = new LimitedTextField2("", 200);
		if (!ShoppingList.getPreference("emailFrom").equals(""))
			newEmailField.setText(ShoppingList.getPreference("emailFrom"));
		newPasswordField = new JPasswordField("");

		panel.addComponent(new JLabel(ShoppingList.
			getLocalizedString("emailPrompt")),
				0, 0, 1, 1, 5, 5, 0, 0,
				1);
		panel.addComponent(emailField, 1, 0, 1, 1, 5, 5, 1.0, 0,
				1);
		panel.addComponent(new JLabel(ShoppingList.
			getLocalizedString("passwordPrompt")),
				0, 1, 1, 1, 5, 5, 0, 0,
				1);
		panel.addComponent(passwordField, 1, 1, 1, 1, 5, 5, 1.0,
					0,
					1);
		panel.addComponent(new JLabel(ShoppingList.
			getLocalizedString("newEmailPrompt")),
				0, 2, 1, 1, 5, 5, 0, 0,
				1);
		panel.addComponent(newEmailField, 1, 2, 1, 1, 5, 5, 1.0, 0,
				1);
		panel.addComponent(new JLabel(ShoppingList.
			getLocalizedString("newPasswordPrompt")),
				0, 3, 1, 1, 5, 5, 0, 0,
				1);
		panel.addComponent(newPasswordField, 1, 3, 1, 1, 5, 5, 1.0,
					0,
					1);

		GridBagPanel buttonPanel = new GridBagPanel();

		JButton updateButton = new JButton(ShoppingList.
					getLocalizedString("updateAccountButton"));
		updateButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ServerConnection server = new ServerConnection();
					String result;
					try
					{
						// The old password is sent as the decimal String.hashCode of its trimmed
						// text.
						String login = "oldemail=" +
							URLEncoder.encode(emailField.getText(), "UTF-8") +
							"&oldpss=" +
							URLEncoder.encode(String.valueOf(
								passwordField.getText().trim().hashCode()), "UTF-8");
						// The new email and password are sent as typed, without trimming or
						// hashing.
						String data = login +
							"&newemail=" +
							URLEncoder.encode(newEmailField.getText(), "UTF-8") +
							"&newpss=" +
							URLEncoder.encode(newPasswordField.getText(), "UTF-8");
						// Every value is URL-encoded as UTF-8 and posted form-style together with
						// action=updateAccount.
						result = server.post(DirectAccessUrl.getUrl(),
							"action=" + URLEncoder.encode("updateAccount", "UTF-8") + "&" + data);
					}
					catch (Exception ex)
					{
						// Any failure while encoding or posting closes the dialog before the
						// connection message is shown.
						ex.printStackTrace();
						dispose();
						JOptionPane.showMessageDialog(UpdateLoginDialog.this,
							ShoppingList.getLocalizedString("internetConnectionFailedMss"));
						return;
					}

					// FAILED and SQL_ERROR close the dialog, while EMPTY, INCORRECT and EXISTS
					// keep it open so the entries can be corrected; any other reply does nothing.
					if ("FAILED".equals(result))
					{
						dispose();
						server.showResponse();
					}
					else if ("EMPTY".equals(result))
					{
						JOptionPane.showMessageDialog(UpdateLoginDialog.this,
							ShoppingList.getLocalizedString("emptyLoginInfoWarning"));
					}
					else if ("INCORRECT".equals(result))
					{
						JOptionPane.showMessageDialog(UpdateLoginDialog.this,
							ShoppingList.getLocalizedString("incorrectLoginInfoWarning"));
					}
					else if ("SQL_ERROR".equals(result))
					{
						dispose();
						JOptionPane.showMessageDialog(UpdateLoginDialog.this,
							ShoppingList.getLocalizedString("SQLErrorWarning"));
					}
					else if ("EXISTS".equals(result))
					{
						JOptionPane.showMessageDialog(UpdateLoginDialog.this,
							ShoppingList.getLocalizedString("existsLoginInfoWarning"));
					}
					else if ("SUCCESSFUL".equals(result))
					{
						// Save user name and hashed password

						dispose();
						// The trimmed response body is stored as the new password hash, and the
						// account stops being flagged as random.
						ShoppingList.setPreference("isRandomDBAccount", "false");
						ShoppingList.setPreference("DBemail",
									newEmailField.getText());
						ShoppingList.setPreference("DBpasswordHash",
									server.getResponse().trim());
						ShoppingList.savePreferences();

						JOptionPane.showMessageDialog(UpdateLoginDialog.this,
									ShoppingList.getLocalizedString("updateAccountSuccessfulMss"));
					}
				}
			});
		JButton cancelButton = new JButton(ShoppingList.
				getLocalizedString("cancelButton"));
		cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
					{ UpdateLoginDialog.this.dispose(); }
			});

		buttonPanel.addComponent(updateButton, 0, 0, 1, 1, 5, 5, 0, 0,
				0);
		buttonPanel.addComponent(cancelButton, 2, 0, 1, 1, 5, 5, 0, 0,
				0);

		panel.addComponent(buttonPanel, 0, 4, 2, 1, 0, 0, 0, 1,
				1);

		UpdateLoginDialog.this.getContentPane().add(panel);
		// Pressing Enter in any field triggers the update button.
		UpdateLoginDialog.this.getRootPane().setDefaultButton(updateButton);
	}
}
