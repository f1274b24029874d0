/*
 * Shows a modal form that collects an e-mail address, a password and a mail opt-in, then posts
 * them URL-encoded to the server. It creates an account, or updates the existing one when a
 * "DBemail" preference is already stored. The server's one-word reply decides the outcome. EMPTY
 * and EXISTS show a warning and keep the form open so the user can correct it. FAILED and
 * SQL_ERROR close the form with a message. SUCCESSFUL stores the e-mail and the returned password
 * hash in the preferences. The constructor builds, sizes, centres and shows the dialog.
 */
package norrirex.shoppinglist;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URLEncoder;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
* This dialog creates or updates the user's server-side account.
*/
public class CreateAccountDialog extends JDialog
{
  private JTextField emailField;
  private JTextField passwordField;
  private JCheckBox wantMailBox;

  public CreateAccountDialog()
  {
    // Because the dialog is modal, show() at the end of the constructor blocks the caller until
    // the dialog is disposed. The owner is a new, never-shown frame.
    super(new JFrame(), ShoppingList.getLocalizedString("createAccountTitle"), true); // True for modal.

    // Tie the Escape key to the close of the dialog.
    KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    ((JComponent)this.getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKey, "cancelCreate");
    ((JComponent)this.getContentPane()).getActionMap().put("cancelCreate", new AbstractAction()
    {
      public void actionPerformed(ActionEvent e){dispose();}
    });

    // Closing from the title bar disposes the dialog, the same way the Escape binding and the
    // Cancel button do.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    buildForm();

    // pack() must run before centring, because getSize() reports zero until the layout is
    // computed. Without it, the top-left corner would land on the screen centre.
    pack();

    // Center the dialog on the screen.
    Point windowCenter = ShoppingList.getScreenCenter();
    // Example: with a screen centre of (640, 400) and a packed size of 300 x 120, the dialog is
    // placed at (490, 340).
    setLocation(windowCenter.x - (getSize().width / 2), windowCenter.y - (getSize().height / 2));

    // This call must stay last, since for a modal dialog it blocks until the dialog closes.
    show();
  }

  //--------------------------------------------------------------------------------
  private void buildForm()
  {
    GridBagPanel mainPanel = new GridBagPanel();

    // The field keeps a fixed width of 200 pixels for its minimum, preferred and maximum sizes.
    emailField = new LimitedTextField2("", 200);

    // Pre-fill the e-mail address stored in the preferences.
    if (!ShoppingList.getPreference("emailFrom").equals(""))
      emailField.setText(ShoppingList.getPreference("emailFrom"));

    passwordField = new JPasswordField("");
    wantMailBox = new JCheckBox(ShoppingList.getLocalizedString("DBWantMailPrompt"));
    // The opt-in starts checked, so an untouched form sends wantMail=1.
    wantMailBox.setSelected(true);

    mainPanel.addComponent(new JLabel(ShoppingList.getLocalizedString("emailPrompt")), 0, 0, 1, 1, 5,
                            5, 0.0, 0.0, 1);

    mainPanel.addComponent(emailField, 1, 0, 1, 1, 5,
                            5, 1.0, 0.0, 1);

    mainPanel.addComponent(new JLabel(ShoppingList.getLocalizedString("passwordPrompt")), 0, 1, 1, 1, 5,
                            5, 0.0, 0.0, 1);

    mainPanel.addComponent(passwordField, 1, 1, 1, 1, 5,
                            5, 1.0, 0.0, 1);

    mainPanel.addComponent(wantMailBox, 0, 2, 2, 1, 5,
                            5, 1.0, 0.0, 1);

    // Build the buttons to submit or cancel the job.
    GridBagPanel bottomPanel = new GridBagPanel();

    JButton createButton = new JButton(ShoppingList.getLocalizedString("createAccountButton"));

    createButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String result;
        // A single connection is used for each click, and its stored response is read again after
        // the post by showResponse() and getResponse().
        ServerConnection connection = new ServerConnection();

        // Create a new server-side account.
        if (ShoppingList.getPreference("DBemail") == null)
        {
          try
          {
            // Each value is URL-encoded as UTF-8, so characters such as '&' or '=' in the input
            // cannot split the form body. For example, "a&b" is sent as "a%26b".
            String templateData = "email=" + URLEncoder.encode(emailField.getText(), "UTF-8") +
                                  "&pss=" + URLEncoder.encode(passwordField.getText(), "UTF-8");

            templateData += "&wantMail=" + URLEncoder.encode((wantMailBox.isSelected() ? "1" : "0"), "UTF-8");

            templateData += "&productName=" + URLEncoder.encode(ShoppingList.menuProductName, "UTF-8");

            // Send the registration information to create a linked account.
            if (ShoppingList.isRegistered())
            {
              templateData += "&regNum=" + URLEncoder.encode(ShoppingList.getPreference("registrationNumber"), "UTF-8");
              templateData += "&name=" + URLEncoder.encode(ShoppingList.getPreference("registrationName"), "UTF-8");
            }

            // The action goes first, so the body reads "action=createAccount&email=...&pss=...".
            result = connection.post(DirectAccessUrl.getUrl(), "action=" + URLEncoder.encode("createAccount", "UTF-8") + "&" + templateData);
          }
          catch (Exception f)
          {
            // Report any errors that occurred while contacting the server.
            f.printStackTrace();
            // Any exception, including a failed post, ends here. The form is closed first, so the
            // message appears on its own.
            dispose();
            JOptionPane.showMessageDialog(CreateAccountDialog.this, ShoppingList.getLocalizedString("internetConnectionFailedMss"));
            return;
          }
        }

        // Update an existing server-side account.
        else
        {
          try
          {
            // The update identifies the account by the stored e-mail and the stored hash, not by a
            // typed password. The new password is trimmed before sending.
            String templateData = "oldemail=" + URLEncoder.encode(ShoppingList.getPreference("DBemail"), "UTF-8") +
                                  "&oldpss=" + URLEncoder.encode(ShoppingList.getPreference("DBpasswordHash"), "UTF-8");

            templateData += "&newemail=" + URLEncoder.encode(emailField.getText(), "UTF-8") +
                                  "&newpss=" + URLEncoder.encode(passwordField.getText().trim(), "UTF-8");

            templateData += "&wantMail=" + URLEncoder.encode((wantMailBox.isSelected() ? "1" : "0"), "UTF-8");

            result = connection.post(DirectAccessUrl.getUrl(), "action=" + URLEncoder.encode("updateAccount", "UTF-8") + "&" + templateData);
          }
          catch (Exception f)
          {
            // Report any errors that occurred while contacting the server.
            f.printStackTrace();
            dispose();
            JOptionPane.showMessageDialog(CreateAccountDialog.this, ShoppingList.getLocalizedString("internetConnectionFailedMss"));
            return;
          }
        }

        // Handle bad news.
        if ("FAILED".equals(result))
        {
          dispose();
          connection.showResponse();
          return;
        }

        if ("EMPTY".equals(result))
        {
          JOptionPane.showMessageDialog(CreateAccountDialog.this, ShoppingList.getLocalizedString("emptyLoginInfoWarning"));
          return;
        }

        if ("EXISTS".equals(result))
        {
          JOptionPane.showMessageDialog(CreateAccountDialog.this, ShoppingList.getLocalizedString("existsLoginInfoWarning"));
          return;
        }

        if ("SQL_ERROR".equals(result))
        {
          // Internal SQL error on the server.
          dispose();
          JOptionPane.showMessageDialog(CreateAccountDialog.this, ShoppingList.getLocalizedString("SQLErrorWarning"));
          return;
        }

        // Save the information locally.
        if ("SUCCESSFUL".equals(result))
        {
          // On success, the trimmed response body becomes the stored hash. The next update sends
          // it back as oldpss.
          dispose();

          ShoppingList.setPreference("isRandomDBAccount", "false");
          // The field still holds its text after dispose(), so reading it here works.
          ShoppingList.setPreference("DBemail", getEmailField().getText());
          ShoppingList.setPreference("DBpasswordHash", connection.getResponse().trim());
          // The preferences are written out only after all three values are set.
          ShoppingList.savePreferences();

          JOptionPane.showMessageDialog(CreateAccountDialog.this, ShoppingList.getLocalizedString("createAccountSuccessfulMss"));
        }
      }
    });

    JButton cancelButton = new JButton(ShoppingList.getLocalizedString("cancelButton"));

    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dispose();
      }
    });

    bottomPanel.addComponent(createButton, 0, 0, 1, 1, 5,
                                  5, 0.0, 0.0, 0);

    bottomPanel.addComponent(cancelButton, 1, 0, 1, 1, 5,
                                  5, 0.0, 0.0, 0);

    mainPanel.addComponent(bottomPanel, 0, 3, 2, 1, 0,
                            0, 0.0, 1.0, 1);

    getContentPane().add(mainPanel);

    // Pressing Enter anywhere in the dialog triggers the create button.
    getRootPane().setDefaultButton(createButton);
  }
  //--------------------------------------------------------------------------------

  private JTextField getEmailField()
  {
    return emailField;
  }

  private JTextField getPasswordField()
  {
    return passwordField;
  }

  private JCheckBox getWantMailBox()
  {
    return wantMailBox;
  }

} // End of CreateAccountDialog class.
