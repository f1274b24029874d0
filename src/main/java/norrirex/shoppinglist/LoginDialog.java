/*
 * Shows a modal account dialog that either checks an e-mail and password against a server or asks
 * the server to send the account details to an e-mail address. Each button builds a URL-encoded
 * form body, posts it through a new ServerConnection to DirectAccessUrl, and branches on the first
 * line of the reply. A successful check stores the e-mail and a password hash in the preferences.
 * Other replies show a localized message and either close the dialog or leave it open for another
 * try. The constructor builds, centers and shows the dialog, and because the dialog is modal it
 * returns only after the dialog is disposed.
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

//------------------------------------------------------------
//
//   LoginDialog
//

public class LoginDialog extends JDialog {


    private JTextField emailField;
    private JTextField passwordField;



//------------------------------------------------------------
//   Constructor
//

    public LoginDialog() {

        // Owned by a new JFrame that is never shown; the final true makes the dialog modal.
        super(new JFrame(), ShoppingList.getLocalizedString(
            "loginAccountTitle"), true);

    // Bind Esc key to this action

		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		((JComponent) getContentPane()).getInputMap(JComponent.
				WHEN_IN_FOCUSED_WINDOW).put(escape,
				"cancelLogin");
			((JComponent) getContentPane()).getActionMap().put(
				"cancelLogin", new AbstractAction() {
			// Bound with WHEN_IN_FOCUSED_WINDOW, so Esc closes the dialog whichever field has
			// focus, without contacting the server.
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

    // setup dialog

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The form must exist before pack sizes the dialog, and pack must run before getSize is
        // read for centering.
        buildForm();
        pack();
        Point center = ShoppingList.getScreenCenter();
        // Centers on the screen; e.g. a center of (640, 400) and a 300 by 120 dialog put the
        // top-left corner at (490, 340).
        setLocation(center.x - getSize().width/2,
            center.y - getSize().height/2);
        // Blocks here until the dialog is disposed, since the dialog is modal.
        show();

    }


//------------------------------------------------------------
//   buildForm
//

    private void buildForm() {

    // create form

        GridBagPanel dialogPanel = new GridBagPanel();

        emailField = new LimitedTextField2("", 200);
        // Prefills the address from the emailFrom preference only when that preference is
        // non-empty.
        if (!ShoppingList.getPreference("emailFrom").equals("")) {
            emailField.setText(ShoppingList.getPreference("emailFrom"));
        }
        passwordField = new JPasswordField("");

    // add fields to panel

        dialogPanel.addComponent(
            new JLabel(ShoppingList.getLocalizedString("emailPrompt")),
            0, 0, 1, 1, 5, 5, 0.0, 0.0, 1);
        dialogPanel.addComponent(emailField, 1, 0, 1, 1,
            5, 5, 1.0, 0.0, 1);

        dialogPanel.addComponent(
            new JLabel(ShoppingList.getLocalizedString("passwordPrompt")),
            0, 1, 1, 1, 5, 5, 0.0, 0.0, 1);
        dialogPanel.addComponent(passwordField, 1, 1, 1, 1,
            5, 5, 1.0, 0.0, 1);

    // create buttons

        GridBagPanel buttonPanel = new GridBagPanel();
        JButton loginButton = new JButton(ShoppingList.getLocalizedString(
            "loginAccountButton"));
        loginButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                String postData = null;
                ServerConnection server = new ServerConnection();
                String result = null;

                try {

                    // The password text is not sent. Its trimmed String.hashCode goes out as a
                    // decimal string, so "abc" becomes pss=96354. The e-mail is sent untrimmed.
                    postData = "email=" + URLEncoder.encode(emailField.
                        getText(), "UTF-8") + "&pss=" +
                        URLEncoder.encode(String.valueOf(passwordField.getText().
                        trim().hashCode()), "UTF-8");

                    postData += "&productName=" + URLEncoder.encode(
                        ShoppingList.productName, "UTF-8");

                    // Registration number and name are added only for a registered copy.
                    if (ShoppingList.isRegistered()) {
                        postData += "&regNum=" + URLEncoder.encode(
                            ShoppingList.getPreference("registrationNumber"),
                            "UTF-8") + "&name=" + URLEncoder.encode(
                            ShoppingList.getPreference("registrationName"),
                            "UTF-8");
                    }

                    // Prepended so the body always starts with action=checkAccount.
                    postData = "action=" + URLEncoder.encode("checkAccount",
                        "UTF-8") + "&" + postData;
                    // post returns only the first line of the reply; the rest stays in the
                    // ServerConnection for showResponse.
                    result = server.post(DirectAccessUrl.getUrl(),
                        postData);

                } catch (Exception ex) {
                    // Any failure while encoding or sending closes the dialog and reports a failed
                    // connection.
                    ex.printStackTrace();
                    dispose();
                    JOptionPane.showMessageDialog(LoginDialog.this,
                        ShoppingList.getLocalizedString(
                            "internetConnectionFailedMss"));
                    return;
                }

                // FAILED closes the dialog and shows whatever the server sent after the first
                // line. A reply matching none of the tested words does nothing and leaves the
                // dialog open.
                if ("FAILED".equals(result)) {
                    dispose();
                    server.showResponse();
                    return;
                } else if ("EMPTY".equals(result)) {
                    // EMPTY and INCORRECT keep the dialog open so the user can correct the fields.
                    JOptionPane.showMessageDialog(LoginDialog.this,
                        ShoppingList.getLocalizedString(
                            "emptyLoginInfoWarning"));
                    return;
                } else if ("INCORRECT".equals(result)) {
                    JOptionPane.showMessageDialog(LoginDialog.this,
                        ShoppingList.getLocalizedString(
                            "incorrectLoginInfoWarning"));
                    return;
                } else if ("SQL_ERROR".equals(result)) {
                    // A database error closes the dialog before warning.
                    dispose();
                    JOptionPane.showMessageDialog(LoginDialog.this,
                        ShoppingList.getLocalizedString("SQLErrorWarning"));
                    return;
                } else if ("SUCCESSFUL".equals(result)) {
                // store the account in the preferences
                    dispose();
                    // Saves the same trimmed-password hash that was sent, together with the
                    // e-mail, and marks isRandomDBAccount false before writing the preferences.
                    ShoppingList.setPreference("isRandomDBAccount", "false");
                    ShoppingList.setPreference("DBemail", emailField.
                        getText());
                    ShoppingList.setPreference("DBpasswordHash", String.
                        valueOf(passwordField.getText().trim().hashCode()));
                    ShoppingList.savePreferences();
                    JOptionPane.showMessageDialog(LoginDialog.this,
                        ShoppingList.getLocalizedString("loginSuccessfulMss"));
                    return;
                }

            }
        });

        JButton sendInfoButton = new JButton(ShoppingList.getLocalizedString(
            "sendAccountInfoButton"));
        sendInfoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                String postData = null;
                ServerConnection server = new ServerConnection();
                String result = null;

                // require something that looks like an e-mail address
                if (emailField.getText().indexOf("@") == -1) {
                    JOptionPane.showMessageDialog(LoginDialog.this,
                        ShoppingList.getLocalizedString("invalidEmailWarning"));
                    return;
                }

                try {

                    // Only the e-mail is sent here, with no password or registration data.
                    postData = "email=" + URLEncoder.encode(emailField.
                        getText(), "UTF-8");

                    postData = "action=" + URLEncoder.encode("sendLoginInfo",
                        "UTF-8") + "&" + postData;
                    result = server.post(DirectAccessUrl.getUrl(),
                        postData);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    dispose();
                    JOptionPane.showMessageDialog(LoginDialog.this,
                        ShoppingList.getLocalizedString(
                            "internetConnectionFailedMss"));
                    return;
                }

                if ("FAILED".equals(result)) {
                    dispose();
                    server.showResponse();
                    return;
                } else if ("UNKNOWN".equals(result)) {
                    // UNKNOWN keeps the dialog open so another address can be tried.
                    JOptionPane.showMessageDialog(LoginDialog.this,
                        ShoppingList.getLocalizedString("unknownEmailWarning"));
                    return;
                } else if ("SQL_ERROR".equals(result)) {
                    dispose();
                    JOptionPane.showMessageDialog(LoginDialog.this,
                        ShoppingList.getLocalizedString("SQLErrorWarning"));
                    return;
                } else if ("SUCCESSFUL".equals(result)) {
                    dispose();
                    JOptionPane.showMessageDialog(LoginDialog.this,
                        ShoppingList.getLocalizedString("accountInfoSentMss"));
                    return;
                }

            }
        });

        JButton cancelButton = new JButton(ShoppingList.getLocalizedString(
            "cancelButton"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        buttonPanel.addComponent(loginButton, 0, 0, 1, 1, 5, 5,
            0.0, 0.0, 0);
        buttonPanel.addComponent(sendInfoButton, 1, 0, 1, 1, 5, 5,
            0.0, 0.0, 0);
        buttonPanel.addComponent(cancelButton, 2, 0, 1, 1, 5, 5,
            0.0, 0.0, 0);

        // The button row spans both form columns beneath the fields.
        dialogPanel.addComponent(buttonPanel, 0, 2, 2, 1,
            0, 0, 0.0, 1.0, 1);

        getContentPane().add(dialogPanel);
        // Enter triggers the login check.
        getRootPane().setDefaultButton(loginButton);

    }


}
