/*
 * A modal dialog that collects a first name, last name and e-mail address, plus a mail opt-in, for
 * the online registration. The constructor lays out the fields and buttons, centres the dialog on
 * the screen and shows it, and it does not return until the dialog is disposed. The OK button
 * records the confirmation before closing. Callers then read the trimmed field values through the
 * getters and use isComplete to decide whether the registration can go ahead.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Asks for the user's name and e-mail address for the online registration.
 * The dialog is modal: the constructor returns when the user has closed it.
 */
public class RegistrationForm extends JDialog {
	private JTextField firstNameField = new JTextField(25);
	private JTextField lastNameField = new JTextField(25);
	/**
	 * The address starts filled with the "emailFrom" preference, so a user who has set it does not
	 * have to type it again.
	 */
	private JTextField emailField = new JTextField(ShoppingList.getPreference("emailFrom"), 25);
	private JCheckBox wantsMailBox = new JCheckBox(ShoppingList.getLocalizedString("DBWantMailPrompt"), true);
	/**
	 * Only the OK button sets this, so closing the window or pressing Cancel leaves it false and
	 * isComplete returns false.
	 */
	private boolean confirmed = false;

	public RegistrationForm(JFrame owner) {
		super(owner, ShoppingList.getLocalizedString("onlineRegistrationItem"), true);
		GridBagPanel fields = new GridBagPanel();
		fields.addComponent(new JLabel(ShoppingList.getLocalizedString("firstNamePrompt")), 0, 0, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE);
		fields.addComponent(firstNameField, 1, 0, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
		fields.addComponent(new JLabel(ShoppingList.getLocalizedString("lastNamePrompt")), 0, 1, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE);
		fields.addComponent(lastNameField, 1, 1, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
		fields.addComponent(new JLabel(ShoppingList.getLocalizedString("emailPrompt")), 0, 2, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE);
		fields.addComponent(emailField, 1, 2, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
		fields.addComponent(wantsMailBox, 0, 3, 2, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
		JButton okButton = new JButton(ShoppingList.getLocalizedString("OKButton"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The flag must be set before dispose, because disposing ends the modal wait and
				// lets the caller read isComplete.
				confirmed = true;
				dispose();
			}
		});
		JButton cancelButton = new JButton(ShoppingList.getLocalizedString("cancelButton"));
		// Cancel never touches confirmed, so whatever the fields hold, the form counts as not
		// confirmed.
		cancelButton.addActionListener(new WindowCloser(this));
		GridBagPanel buttons = new GridBagPanel();
		buttons.addComponentAnchored(cancelButton, 0, 0, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.EAST);
		buttons.addComponent(okButton, 1, 0, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter in any field triggers OK, which confirms the form.
		getRootPane().setDefaultButton(okButton);
		// The window's close button disposes the dialog without confirming, the same result as
		// Cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// pack must come before the centring below, because getWidth and getHeight give the packed
		// size only after it.
		pack();
		Point p = ShoppingList.getScreenCenter();
		setLocation(p.x - getWidth() / 2, p.y - getHeight() / 2);
		// For a modal dialog this call blocks until the dialog is disposed, so it must stay the
		// last step of the constructor.
		setVisible(true);
	}

	/** Whether the user confirmed the form with a name and an e-mail address. */
	public boolean isComplete() {
		// For example, if the user fills in both names, leaves the e-mail blank and presses OK,
		// this returns false.
		return confirmed && !getFirstName().equals("") && !getLastName().equals("") && !getEmail().equals("");
	}

	/**
	 * The text is trimmed, so a field holding only spaces counts as empty in isComplete.
	 */
	public String getFirstName() {
		return firstNameField.getText().trim();
	}

	public String getLastName() {
		return lastNameField.getText().trim();
	}

	public String getEmail() {
		return emailField.getText().trim();
	}

	public boolean wantsMail() {
		return wantsMailBox.isSelected();
	}
}
