/*
 * Builds a window that shows an image, the localized credits and the licensing state. The image
 * file name is the application directory plus "Images", then the about-menu key, then the
 * constructor's title and ".jpg". A registered copy shows the stored licensee name and number; an
 * unregistered copy shows a notice instead. Pressing OK, Escape or the menu shortcut with W only
 * hides the frame, so the same instance can be shown again.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
* A window that displays an image, the credits and the registration information.
*/
public class AboutDialog extends JFrame implements ActionListener {

    /*
     * Create a new instance of the dialog.
     * @param title String appended to the image file name.
     */
    public AboutDialog(String title) {
        getContentPane().setLayout(new BorderLayout(15, 15)); // 15px horizontal, vertical
        // The menu shortcut mask is Ctrl or Command depending on the platform. Both this keystroke
        // and Escape map to the same "hide" key, so either one closes the window while it has
        // focus.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        ((JComponent) getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "hide");
        keyStroke = KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0);
        ((JComponent) getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "hide");
        ((JComponent) getContentPane()).getActionMap().put("hide", new AbstractAction()
                {
                    public void actionPerformed (ActionEvent e)
                    {
                        hide();
                    }
                } 
        );
        // The image shown in the dialog
        ImagePanel image = new ImagePanel(ShoppingList.appDirectory + "Images" + File.separator + ShoppingList.aboutMenuKey + title + ".jpg");
        GridBagPanel mainPanel = new GridBagPanel(); // Holds the image and the credits
        // The weights of 1.0 give this cell all the extra space, and the NONE fill keeps the image
        // at its own size.
        mainPanel.addComponent(image, 0, 0, 1, 1, 0, 0, 1.0, 1.0, GridBagConstraints.NONE); // Center large
        // Wrapping the credits in HTML lets the JLabel render any markup the localized string
        // contains.
        mainPanel.addComponentAnchored(new JLabel("<HTML>" + ShoppingList.getLocalizedString("credits") + "</HTML>"), 
                                       0, 1, 1, 1, 0, 10, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.CENTER);
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // Zero rows with one column lets the grid grow to however many labels are added. The blank
        // label adds a spacer line above them.
        JPanel infoPanel = new JPanel(new GridLayout(0, 1));
        infoPanel.add(new JLabel(" "));
        if (!(ShoppingList.isRegistered())) {
            // The three trailing spaces keep the right-aligned text away from the window edge.
            infoPanel.add(new JLabel(ShoppingList.getLocalizedString("programNotRegistered") + "   ", SwingConstants.RIGHT));
        }
        else
        {
            JLabel nameLabel = new JLabel(ShoppingList.getLocalizedString("programLicensedToMsg1") + 
                                          ShoppingList.getPreference("registrationName") + 
                                          ShoppingList.getLocalizedString("programLicensedToMsg2") + "   ", SwingConstants.RIGHT);
            JLabel numberLabel = new JLabel(ShoppingList.getPreference("registrationNumber") + "   " , SwingConstants.RIGHT);
            infoPanel.add(nameLabel);
            infoPanel.add(numberLabel);
        }
        getContentPane().add(infoPanel, BorderLayout.NORTH);

        JButton okButton = new JButton(ShoppingList.getLocalizedString("OKButton"));
        GridBagPanel bottomPanel = new GridBagPanel();
        bottomPanel.addComponentWithInsets(okButton, 0, 0, 1, 1, 0, 0, 0, 10, 1.0, 1.0, 
                                                   GridBagConstraints.NONE);
        okButton.addActionListener(this);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        // The window must be packed before centering, because getSize is only meaningful
        // afterwards.
        pack();

        // Center the dialog box
        Point p = ShoppingList.getScreenCenter();
        // For example, a screen center of (640, 400) and a size of 300 by 200 give a location of
        // (490, 300).
        setLocation(p.x - getSize().width / 2, p.y - getSize().height / 2);
    } // End Constructor

    public void actionPerformed(ActionEvent e) {
        setVisible(false);
    }

} // End AboutDialog class
