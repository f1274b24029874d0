/*
 * A modal registration dialog with a name field, a registration number field, and three buttons:
 * buy, register, and either cancel or register-later. showDialog blocks until the dialog is
 * disposed, then returns a result code. It returns 1 after register with a non-empty name and a
 * key the registration validator accepts, 2 after register-later, and 0 after cancel, Escape or
 * the window's close box. The caller reads the typed values through getName and getNumber after
 * showDialog returns.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class RegistrationDialog extends JDialog {
    private JTextField nameField;
    private JTextField numberField;
    private JButton buyButton;
    private JButton registerButton;
    private JButton laterButton;
    /**
     * Stays 0 unless a button sets it, so every close path that does not set it reports 0.
     */
    private int result = 0;
    private boolean registerNow;

    public RegistrationDialog(JFrame frame, boolean registerNow) {
        super(frame, ShoppingList.getLocalizedString("registrationTitle"), true);
        // Escape is bound for the whole focused window, so it works whichever field has focus; it
        // disposes the dialog without touching result.
        KeyStroke closeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        ((JComponent)getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(closeKey, "cancelRegister");
        ((JComponent)getContentPane()).getActionMap().put("cancelRegister", new AbstractAction() {
                public void actionPerformed(ActionEvent ev) {
                    RegistrationDialog.this.dispose();
                }
            });
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.registerNow = registerNow;
        buildUi();
        pack();
        Point centre = ShoppingList.getScreenCenter();
        // Centred by subtracting half the packed size from the screen centre; a 400x200 dialog
        // with centre (960,540) goes to (760,440).
        setLocation(centre.x - getSize().width/2,
                    centre.y - getSize().height/2);
    }

    private void buildUi() {
        GridBagPanel main = new GridBagPanel();
        nameField = new JTextField(30);
        numberField = new JTextField(30);
        buyButton = new JButton(ShoppingList.getLocalizedString("buyNowButton"));
        buyButton.setToolTipText(ShoppingList.getLocalizedString("buyNowRegistrationTip"));
        // BuyNowAction handles buying; this dialog does not change result for it.
        buyButton.addActionListener(new BuyNowAction());
        registerButton = new JButton(ShoppingList.getLocalizedString("registerButton"));
        registerButton.setToolTipText(ShoppingList.getLocalizedString("registerRegistrationTip"));
        registerButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    // Checks run in order, empty name first and then key validity; each failure
                    // shows a message and leaves the dialog open.
                    if (nameField.getText().equals("")) {
                        JOptionPane.showMessageDialog(RegistrationDialog.this, 
                                                      ShoppingList.getLocalizedString("noRegistrationNameWarning"));
                        return;
                    }
                    if (ShoppingList.getRegistrationValidator().isValidKey(numberField.getText()) == false) {
                        JOptionPane.showMessageDialog(RegistrationDialog.this, 
                                                      ShoppingList.getLocalizedString("registrationNumberInvalidWarning"));
                        return;
                    }
                    result = 1;
                    RegistrationDialog.this.dispose();
                }
            });
        // registerNow picks the third button: cancel, which leaves result 0, or register-later,
        // which sets result 2.
        if (registerNow) {
            laterButton = new JButton(ShoppingList.getLocalizedString("cancelButton"));
            laterButton.setToolTipText(ShoppingList.getLocalizedString("cancelRegistrationTip"));
            laterButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        cancel();
                    }
                });
        } else {
            laterButton = new JButton(ShoppingList.getLocalizedString("registerLaterButton"));
            laterButton.setToolTipText(ShoppingList.getLocalizedString("registerLaterRegistrationTip"));
            laterButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        result = 2;
                        RegistrationDialog.this.dispose();
                    }
                });

        }
        // Labels go in column 0 and fields in column 1; only the fields take extra width.
        main.addComponent(new JLabel(ShoppingList.getLocalizedString("namePrompt")), 
                          0, 0, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.HORIZONTAL);
        main.addComponent(nameField, 1, 0, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
        main.addComponent(new JLabel(ShoppingList.getLocalizedString("registrationNumberPrompt")), 
                          0, 1, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.HORIZONTAL);
        main.addComponent(numberField, 1, 1, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
        GridBagPanel everything = new GridBagPanel();
        // The form spans all three button columns on row 0, and the buttons share row 1 equally.
        everything.addComponent(main, 0, 0, 3, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
        everything.addComponent(buyButton, 0, 1, 1, 1, 5, 5, 1.0, 1.0, GridBagConstraints.NONE);
        everything.addComponent(registerButton, 1, 1, 1, 1, 5, 5, 1.0, 1.0, GridBagConstraints.NONE);
        everything.addComponent(laterButton, 2, 1, 1, 1, 5, 5, 1.0, 1.0, GridBagConstraints.NONE);
        getContentPane().add(everything);
        // Pressing Enter triggers buy.
        getRootPane().setDefaultButton(buyButton);
    }

    /**
     * Overrides Component.getName, so it returns the typed name rather than the component's name.
     */
    public String getName() {
        return nameField.getText();
    }

    public String getNumber() {
        return numberField.getText();
    }

    public int showDialog() {
        // On a modal dialog, show blocks until dispose, so result is final when it is read.
        show();
        return result;
    }

    /**
     * Resets result to 0 before closing.
     */
    protected void cancel() {
        result = 0;
        dispose();
    }
}
