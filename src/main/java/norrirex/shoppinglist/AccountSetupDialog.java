/*
 * Shows a modal dialog that offers up to four choices for a server account: create a new account,
 * log in to an existing one, have the program make an account with random credentials, or cancel.
 * The constructor adds an Escape binding and builds a grid of text and buttons. It then packs,
 * centres and shows the dialog, and because the dialog is modal it returns only once the dialog is
 * disposed. Each button first disposes the dialog, then opens the follow-up dialog or does its own
 * work. The random-account path posts to the server until the reply is no longer "EXISTS", then
 * saves the email and the hash the server returns as preferences.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.KeyStroke;

public class AccountSetupDialog extends JDialog {
    /**
     * Decides whether the explanatory text and the no-account button are added to the grid.
     */
    boolean showNoAccountOption;

    public AccountSetupDialog(boolean showNoAccountOption) {
        // A fresh JFrame is the owner, and the third argument makes the dialog modal, so the
        // show() call at the end blocks this constructor.
        super(new JFrame(), ShoppingList.getLocalizedString("setUpAccountTitle"), true);

        // Cancel on Escape
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        ((JComponent) getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKey, "cancelSetUp");
        ((JComponent) getContentPane()).getActionMap().put("cancelSetUp", new AbstractAction() {

                private final AccountSetupDialog owner;

                {
                    owner = AccountSetupDialog.this;
                }

                public void actionPerformed(ActionEvent e) {
                    owner.dispose();
                }

            });

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Must be set before buildContent runs, because buildContent branches on it.
        this.showNoAccountOption = showNoAccountOption;

        buildContent();

        // Packing first gives the dialog its final size, so the centring below uses the real width
        // and height.
        pack();

        // Centers the shown dialog
        Point screenCenter = ShoppingList.getScreenCenter();
        // For a screen centre of (640, 400) and a 300x200 dialog, the top-left corner lands at
        // (490, 300).
        setLocation(screenCenter.x - getSize().width / 2, screenCenter.y - getSize().height / 2);

        // Blocks here until one of the buttons, Escape or the close box disposes the dialog.
        show();
    }

    private void buildContent() {
        GridBagPanel gridBagPanel = new GridBagPanel();

        if (showNoAccountOption) {
            JTextArea mssField = new WrappingTextArea(ShoppingList.getLocalizedString("setUpAccountMss"), 400, true);
            mssField.setOpaque(false);

            // Lay the text area out once in a window of fixed height
            JWindow window = new JWindow();
            window.getContentPane().add(mssField);
            window.pack();
            window.setSize(window.getSize().width, 500);

            // Spans all four button columns on row 0 and takes all spare space, so the buttons sit
            // in a row beneath it.
            gridBagPanel.addComponent(mssField, 0, 0, 4, 1, 5, 5, 1.0, 1.0, GridBagConstraints.BOTH);
        }

        JButton createAccountNowButton = new JButton(ShoppingList.getLocalizedString("createAccountNowButton"));
        createAccountNowButton.addActionListener(new ActionListener() {

                private final AccountSetupDialog owner;

                {
                    owner = AccountSetupDialog.this;
                }

                public void actionPerformed(ActionEvent e) {
                    owner.dispose();
                    new CreateAccountDialog();
                }

            });

        JButton accountExistsButton = new JButton(ShoppingList.getLocalizedString("accountExistsButton"));
        accountExistsButton.addActionListener(new ActionListener() {

                private final AccountSetupDialog owner;

                {
                    owner = AccountSetupDialog.this;
                }

                public void actionPerformed(ActionEvent e) {
                    owner.dispose();
                    new LoginDialog();
                }

            });

        JButton noAccountButton = new JButton(ShoppingList.getLocalizedString("noAccountButton"));
        noAccountButton.addActionListener(new ActionListener() {

                private final AccountSetupDialog owner;

                {
                    owner = AccountSetupDialog.this;
                }

                public void actionPerformed(ActionEvent e) {
                    // Disposing first removes the dialog even when the method returns early below
                    // or shows an error message.
                    owner.dispose();

                    // Don't create a random account if an account is already configured
                    if (ShoppingList.getPreference("DBemail") != null)
                        return;

                    // Declared outside the try so the email from the last attempt is still there
                    // to save on success.
                    String email = "";
                    String password = "";

                    ServerConnection server = new ServerConnection();
                    // Seeded with "EXISTS" so the loop body always runs at least once.
                    String reply = "EXISTS";

                    try {
                        String parameters = "productName=" + URLEncoder.encode(ShoppingList.productName, "UTF-8");
                        // The registration number and name are sent only for a registered copy.
                        if (ShoppingList.isRegistered()) {
                            parameters += "&regNum=" + URLEncoder.encode(ShoppingList.getPreference("registrationNumber"), "UTF-8");
                            parameters += "&name=" + URLEncoder.encode(ShoppingList.getPreference("registrationName"), "UTF-8");
                        }
                        // Retries with new random credentials while the server replies "EXISTS"
                        while (reply.equals("EXISTS")) {
                            // The email and the password both come from generatePassword, so each
                            // is eight random upper-case letters.
                            email = owner.generatePassword();
                            password = owner.generatePassword().trim();

                            parameters += "&email=" + URLEncoder.encode(email, "UTF-8") + "&pss=" + URLEncoder.encode(password, "UTF-8");
                            reply = server.post(DirectAccessUrl.getUrl(), "action=" + URLEncoder.encode("createAccount", "UTF-8") + "&" + parameters);
                        }
                    } catch (Exception ex) {
                        // Any exception, whether from encoding or from the post, is reported as a
                        // connection failure and nothing is saved.
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(owner, ShoppingList.getLocalizedString("internetConnectionFailedMss"));
                        return;
                    }

                    // Any reply other than these three is ignored and no message is shown.
                    if ("FAILED".equals(reply))
                        server.showResponse();

                    else if ("SQL_ERROR".equals(reply))
                        JOptionPane.showMessageDialog(owner, ShoppingList.getLocalizedString("SQLErrorWarning"));

                    else if ("SUCCESSFUL".equals(reply)) {
                        ShoppingList.setPreference("isRandomDBAccount", "true");
                        ShoppingList.setPreference("DBemail", email);
                        // Only the trimmed server response is stored as the hash; the plain
                        // password generated above is not saved.
                        ShoppingList.setPreference("DBpasswordHash", server.getResponse().trim());
                        ShoppingList.savePreferences();
                    }
                }

            });

        JButton cancelButton = new JButton(ShoppingList.getLocalizedString("cancelButton"));
        cancelButton.addActionListener(new ActionListener() {

                private final AccountSetupDialog owner;

                {
                    owner = AccountSetupDialog.this;
                }

                @Override
                public void actionPerformed(ActionEvent e) {
                    owner.dispose();
                }

            });

        // All buttons sit on row 1 in columns 0 to 3, so column 2 stays empty when the no-account
        // button is left out.
        gridBagPanel.addComponent(createAccountNowButton, 0, 1, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE);
        gridBagPanel.addComponent(accountExistsButton, 1, 1, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE);
        if (showNoAccountOption)
            gridBagPanel.addComponent(noAccountButton, 2, 1, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE);
        gridBagPanel.addComponent(cancelButton, 3, 1, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE);

        getContentPane().add(gridBagPanel);

        // Pressing Enter anywhere in the dialog triggers the create-account button.
        getRootPane().setDefaultButton(createAccountNowButton);
    }

    /**
     * Builds eight characters in the range 'A' to 'Z': nextInt(26) yields 0 to 25, and adding 65
     * maps 0 to 'A' and 25 to 'Z'.
     */
    protected String generatePassword() {
        // Generate eight random upper-case letters
        SecureRandom random = new SecureRandom();
        StringBuffer tempPassword = new StringBuffer("");
        for (int i = 0; i < 8; i++)
            tempPassword.append((char)(random.nextInt(26) + 65));
        return tempPassword.toString();
    }
}
