/*
 * Modal dialog for editing the browser's favorites in an ItemTreePane built on the given vector.
 * The add and remove buttons act on the pane, and a listener keeps the remove button in step with
 * the pane's selection. Because the dialog is application modal and shown at the end of the
 * constructor, the constructor does not return until the dialog closes. On closing, by the close
 * button or by the window frame, the pane stops editing and the browser saves its favorites.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A modal dialog where the user edits the browser's favorites (name and URL)
 * in place; the favorites are saved when the dialog closes.
 */
public class FavoritesEditor extends JDialog {

    private BrowserPanel browser;
    private ItemTreePane treePane;
    private JButton removeButton;

    public FavoritesEditor(BrowserPanel browser, Vector favorites) {
        super(SwingUtilities.getWindowAncestor(browser), ShoppingList.getLocalizedString("favoritesTitle"),
            ModalityType.APPLICATION_MODAL);
        this.browser = browser;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        treePane = new ItemTreePane(favorites);
        treePane.setPreferredSize(new Dimension(600, 300));
        // Runs whenever the pane notifies its listeners; a selection state of 0 disables removing.
        treePane.addListener(new Refreshable() {
            public void refresh() {
                removeButton.setEnabled(treePane.selectionState() != 0);
            }
        });

        JButton addButton = new JButton(ShoppingList.getLocalizedString("addButton"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                treePane.addItem();
            }
        });
        removeButton = new JButton(ShoppingList.getLocalizedString("removeButton"));
        removeButton.setEnabled(false);
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                treePane.removeItem();
            }
        });
        JButton closeButton = new JButton(ShoppingList.getLocalizedString("closeButton"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        // With DISPOSE_ON_CLOSE, both the close button's dispose and the frame's close box end
        // here, so this is the one place the favorites are saved. stopEditing comes before
        // saveFavorites so the pane ends its edit before the browser writes.
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                treePane.stopEditing();
                FavoritesEditor.this.browser.saveFavorites();
            }
        });

        GridBagPanel buttonPanel = new GridBagPanel();
        buttonPanel.addComponent(addButton, 0, 0, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE);
        buttonPanel.addComponent(removeButton, 1, 0, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE);
        // An empty panel holding all the horizontal weight pushes the close button to the right
        // edge and leaves add and remove on the left.
        buttonPanel.addComponent(new JPanel(), 2, 0, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
        buttonPanel.addComponent(closeButton, 3, 0, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.NONE);

        getContentPane().add(treePane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(browser);
        // For a modal dialog this call blocks until the dialog is disposed.
        setVisible(true);
    }
}
