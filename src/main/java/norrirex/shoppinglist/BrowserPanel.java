/*
 * Builds a tab with an embedded HTML browser: a toolbar, a URL combo box, a scrolling page and a
 * status line, plus a menu bar the caller fetches through getMenuBar. The toolbar, popup menu and
 * key bindings share the Action objects of the File and Tools menus, so reset() sets their enabled
 * state everywhere at once from the pane's navigation state. Favorites are read into a Vector at
 * construction, shown in the combo box and written back to disk after each change. The
 * constructor's call order matters: favorites before the combo box, menus before anything that
 * uses their actions, and the HTML pane before the popup menu and reset.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class BrowserPanel extends JPanel implements MainView {

    /**
     * The favorites are stored in the working directory the JVM was started from, not in the
     * user's home directory.
     */
    private static File favoritesFile = new File(System.getProperty("user.dir"),"favorites.dat");
    /**
     * The start page lives under the working directory in doc/<localized help
     * directory>/home.html, so each locale can ship its own home page.
     */
    private static File homeFile = new File(
        System.getProperty("user.dir")+File.separator
        +"doc"+File.separator+ShoppingList.getLocalizedString("helpDirectory"),"home.html");

    /**
     * Holds the toolbar row and the URL prompt row; the constructor adds it to the top of the
     * panel once createToolBar has built it.
     */
    private GridBagPanel gridPanel;

    private AppMenu fileMenu;
    private ToolsMenu toolsMenu;
    private HelpMenu browserMenu;
    private JMenuBar menuBar = new JMenuBar();

    private JLabel statusLabel;
    private JComboBox urlCombo;

    private MainTabbedPane frame;
    private BrowserPane htmlPane;
    private JScrollPane scrollPane;
    /**
     * Receives page URLs and selected text for import; it is built first because it only needs the
     * frame and this panel.
     */
    private RecipeImporter3 pageLoader;
    /**
     * Favorites as NameValuePair entries; loadFavorites replaces it, and addFavorite and
     * editFavorites change it and then rebuild the combo model from it.
     */
    private Vector favorites;
    private JToolBar toolBar;
    private JPopupMenu popupMenu;

    public BrowserPanel(MainTabbedPane frame) {
        this.frame = frame;
        pageLoader = new RecipeImporter3(frame, this);

        setLayout(new BorderLayout());

        // Initialize commonly used objects
        loadFavorites();
        // Menus must exist before createToolBar and bindScrollKeys, which take their actions from
        // toolsMenu and fileMenu.
        createMenus();
        // The URL combo box is filled from favorites, so loadFavorites must run first; this call
        // also creates gridPanel, which is added on the next line.
        createToolBar();

        add(gridPanel, BorderLayout.NORTH);
        createHtmlPane();

        // Status label
        statusLabel = new JLabel("");
        add(statusLabel, BorderLayout.SOUTH);

        // The popup menu, reset and the key bindings all use htmlPane, so they must follow
        // createHtmlPane.
        initPopupMenu();
        reset();

        // Binding the browser's scroll actions to the panel allows us to do
        // navigation even when the html pane lacks focus
        // This also allows us to do keyboard navigation even if a component
        // like the URL edit field has the browser's focus
        bindScrollKeys();
    }

    protected JMenuBar getMenuBar() {
        return menuBar;
    }

    /**
     * Navigates to the home page only when the pane's isLoaded() returns true; otherwise the
     * current page is left as it is.
     */
    protected void goHomeIfEmpty() {
        if (htmlPane.isLoaded()) {
            goHome();
        }
    }

    private void createHtmlPane() {
        htmlPane = new BrowserPane(this, true, false);
        scrollPane = new JScrollPane(htmlPane);
        // Both scroll bars are always shown, so the viewport size does not change when the page
        // content grows or shrinks.
        scrollPane.setVerticalScrollBarPolicy
            (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy
            (JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        // The pane listens to horizontal scrolling so it can react whenever the visible horizontal
        // range changes.
        scrollPane.getHorizontalScrollBar().addAdjustmentListener(htmlPane);
        add(scrollPane, BorderLayout.CENTER);
    }

    private void bindScrollKeys() {
        // The menu shortcut mask is Ctrl on most platforms and Command on macOS, so the same code
        // gives each platform its usual modifier.
        KeyStroke ctrlBackSpace = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,
                      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ctrlBackSpace ,"back");
        // Reuses the toolbar's back action, so the shortcut is disabled whenever reset disables
        // back navigation.
        getActionMap().put("back",toolsMenu.getBackAction());

        KeyStroke ctrlUp = KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ctrlUp ,"scrollUp");
        getActionMap().put("scrollUp", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                JScrollBar vs=scrollPane.getVerticalScrollBar();
        			// Moves up by one unit: for example, a value of 100 with a unit increment of
        			// 16 becomes 84. The scroll bar's model clamps the result to its range, so
        			// pressing the key at the top does nothing.
        			vs.setValue(vs.getValue()-vs.getUnitIncrement(-1));
            }
        });

        KeyStroke ctrlDown = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
                      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ctrlDown,"scrollDown");
        getActionMap().put("scrollDown", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                JScrollBar vs=scrollPane.getVerticalScrollBar();
        			// Mirrors scrollUp in the downward direction; the model keeps the value at or
        			// below maximum minus the visible extent.
        			vs.setValue(vs.getValue()+vs.getUnitIncrement(1));
            }
        });
    }

    public Dimension getPreferredSize2() {
        // Returns the size of the visible part of the viewport, not the full preferred size of the
        // page.
        return scrollPane.getViewport().getExtentSize();
    }

      /**
       * Despite its name, this method writes nothing. It forces a new layout so the pane takes its
       * preferred size and the scroll pane recomputes its bars.
       */
      public void save() {
        htmlPane.invalidate();
        htmlPane.setSize(htmlPane.getPreferredSize());
        scrollPane.validate();
      }

    /**
     * Builds the context menu from the navigation, favorites and import actions.
     */
    private void createPopupMenu() {
        popupMenu = new JPopupMenu();

        JMenuItem homeButton = new JMenuItem(toolsMenu.getHomeAction());
        // Icons are cleared so the menu items show text only, while they still share enabled state
        // with the toolbar buttons built from the same actions.
        homeButton.setIcon(null);
        popupMenu.add(homeButton);

        JMenuItem backButton = new JMenuItem(toolsMenu.getBackAction());
        backButton.setIcon(null);
        popupMenu.add(backButton);

        JMenuItem forwardButton = new JMenuItem(toolsMenu.getForwardAction());
        forwardButton.setIcon(null);
        popupMenu.add(forwardButton);

        JMenuItem stopButton = new JMenuItem(toolsMenu.getStopAction());
        stopButton.setIcon(null);
        popupMenu.add(stopButton);

        JMenuItem refreshButton = new JMenuItem(toolsMenu.getRefreshAction());
        refreshButton.setIcon(null);
        popupMenu.add(refreshButton);

        popupMenu.addSeparator();

        JMenuItem addToFavoritesButton = new JMenuItem(toolsMenu.getAddFavoriteAction());
        addToFavoritesButton.setIcon(null);
        popupMenu.add(addToFavoritesButton);

        JMenuItem editFavoritesButton = new JMenuItem(toolsMenu.getEditFavoritesAction());
        editFavoritesButton.setIcon(null);
        popupMenu.add(editFavoritesButton);

        popupMenu.addSeparator();

        JMenuItem importButton = new JMenuItem(fileMenu.getImportAction());
        importButton.setIcon(null);
        popupMenu.add(importButton);
    }

    /**
     * Creates the popup menu and binds it to the HTML pane.
     */
    private void initPopupMenu() {
        createPopupMenu();
        // Attaches the popup menu to the HTML pane, so it is shown on the pane and not on the
        // toolbar or status line.
        new ComponentBinder(popupMenu, htmlPane);
    }

    private void createToolBar(){
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setOpaque(false);

        JButton homeButton = UiUtil.createActionButton(toolsMenu.getHomeAction(),
            ShoppingList.getLocalizedString("homeButtonText"));
        toolBar.add(homeButton);

        JButton backButton = UiUtil.createActionMnemonicButton(toolsMenu.getBackAction(),
            ShoppingList.getLocalizedString("backButtonText"), KeyEvent.VK_B);
        toolBar.add(backButton);

        JButton forwardButton = UiUtil.createActionMnemonicButton(toolsMenu.getForwardAction(),
            ShoppingList.getLocalizedString("forwardButtonText"),KeyEvent.VK_F);
        toolBar.add(forwardButton);

        JButton stopButton = UiUtil.createActionButton(toolsMenu.getStopAction(),
            ShoppingList.getLocalizedString("stopButtonText"));
        toolBar.add(stopButton);

        JButton refreshButton = UiUtil.createActionButton(toolsMenu.getRefreshAction(),
            ShoppingList.getLocalizedString("refreshButtonText"));
        toolBar.add(refreshButton);

        toolBar.addSeparator();

        JButton addToFavoritesButton = UiUtil.createActionButton(toolsMenu.getAddFavoriteAction(),
            ShoppingList.getLocalizedString("addToFavoriteButtonText"));
        toolBar.add(addToFavoritesButton);

        JButton editFavoritesButton = UiUtil.createActionButton(toolsMenu.getEditFavoritesAction(),
            ShoppingList.getLocalizedString("editFavoriteButtonText"));
        toolBar.add(editFavoritesButton);

        JButton importButton = UiUtil.createActionButton(fileMenu.getImportAction(),
            ShoppingList.getLocalizedString("importButtonText"));
        toolBar.add(importButton);

        toolBar.addSeparator();

        JButton helpButton = UiUtil.createIconTooltipMnemonicButton
            (UiUtil.loadIcon("help.png"),
            ShoppingList.getLocalizedString("helpButtonText"),
            ShoppingList.getLocalizedString("helpBrowserTip"),KeyEvent.VK_H);
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHelp();
            }
        });
        toolBar.add(helpButton);

        // Quit button
        JButton quitButton;
        // When the mrj.version system property is set, the Mac-specific localized label and
        // tooltip are used; the icon, mnemonic and action stay the same.
        if (null == System.getProperty("mrj.version")) {
            quitButton = UiUtil.createIconTooltipMnemonicButton
                (UiUtil.loadIcon("quit.png"),
                ShoppingList.getLocalizedString("quitButtonText"),
                ShoppingList.getLocalizedString("quitTip"),KeyEvent.VK_X);
        } else {
            quitButton = UiUtil.createIconTooltipMnemonicButton
                (UiUtil.loadIcon("quit.png"),
                ShoppingList.getLocalizedString("quitButtonTextMac"),
                ShoppingList.getLocalizedString("quitTipMac"),KeyEvent.VK_X);
        }
        quitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frame.exitApplication();
            }
        });
        toolBar.add(quitButton);

        // Buy now button, only for unregistered copies
        if (!ShoppingList.isRegistered()) {
            JButton buyNowButton = UiUtil.createIconTooltipButton(
                UiUtil.loadIcon("buyNow.png"),
                ShoppingList.getLocalizedString("buyNowButtonText"),
                ShoppingList.getLocalizedString("buyNowTip"));
            buyNowButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    BuyNowAction.openBuyNowPage();
                }
            });
            toolBar.add(buyNowButton);
        }

        gridPanel = new GridBagPanel();
        gridPanel.setBackground(ShoppingList.getMenuBarColor());

        // Toolbar row
        gridPanel.addComponent(toolBar,
           0,0, 2,1,  5,5,  1.0,1.0,  GridBagConstraints.HORIZONTAL);

        JLabel urlPrompt = new JLabel(ShoppingList.getLocalizedString("URLPrompt")) {
            public Dimension getPreferredSize() {
                // Reports its minimum size as its preferred size, so the layout never gives the
                // prompt more room than its text needs.
                return getMinimumSize();
            }
        };

        gridPanel.addComponent(urlPrompt,
            0,1,  1,1,  5,5,  0.0,0.0,  GridBagConstraints.NONE);

        // Items are NameValuePair favorites, but because the box is editable the selected item can
        // also be a String typed by the user; navigateToEntry handles both.
        urlCombo = new JComboBox(getFavorites());
        urlCombo.setBackground(ShoppingList.getMenuBarColor());
        urlCombo.setEditable(true);
        urlCombo.addActionListener(new java.awt.event.ActionListener() {
            // Other action events, fired with the popup hidden and a command other than
            // comboBoxEdited, are ignored, so selection changes made by code do not start a load.
            public void actionPerformed(ActionEvent e) {
                // Enter in the editor ("comboBoxEdited") or a pick from the drop-down list
                if ("comboBoxEdited".equals(e.getActionCommand()) || urlCombo.isPopupVisible())
                    navigateToEntry();
            }
        });
        gridPanel.addComponent(urlCombo,
            1,1,  1,1,  5,5,  1.0,0.0,  GridBagConstraints.HORIZONTAL);

        // Clears the editor text so the box starts empty instead of showing the first favorite.
        showError("");
    }

    private void createMenus() {
        // File menu
        fileMenu = new AppMenu(
            ShoppingList.getLocalizedString("fileMenu"),this);
        menuBar.add(fileMenu);

        // Edit menu
        menuBar.add(frame.createEditMenu());

        // Tools menu
        toolsMenu = new ToolsMenu(
            ShoppingList.getLocalizedString("toolsMenu"),this);
        menuBar.add(toolsMenu);

        // Window menu
        menuBar.add(frame.createWindowMenu());

        // Help menu
        browserMenu = frame.createHelpMenu("browser.html");
        menuBar.add(browserMenu);
    }

    protected void showHelp() {
        browserMenu.showHelp();
    }

    public void loadFavorites() {
        // A fresh Vector is created before reading, so getFavorites returns an empty list, never
        // null, when the file is missing or unreadable.
        favorites = new Vector();
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(favoritesFile));
            // Skips the version header written by saveFavorites; its value is not checked.
            in.readUTF();
            readFavorites(in);
            in.close();
        } catch (IOException ioe) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe2) {
                }
            }
            // A missing or corrupt file is only logged; any pairs read before the failure stay in
            // the list.
            ioe.printStackTrace();
        }
    }

    private void readFavorites(ObjectInputStream in) throws IOException {
        // The format is a count followed by that many name and value UTF string pairs; a count of
        // zero gives an empty list.
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
			String name = in.readUTF();
			String value = in.readUTF();
			NameValuePair pair = new NameValuePair(name, value);
			favorites.add(pair);
        }
    }

    public void saveFavorites(){

        try {
            // Writes the ObjectOutputStream header, then a version string, the entry count and
            // each name and value in list order, which is the layout loadFavorites and
            // readFavorites read back.
            UiUtil.createExecutableFile(favoritesFile);
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(favoritesFile));
            out.writeUTF("Version 3.4");
            out.writeInt(favorites.size());
            for(Enumeration e = favorites.elements(); e.hasMoreElements(); ) {
                NameValuePair pair = (NameValuePair)e.nextElement();
                out.writeUTF(pair.getName());
                out.writeUTF(pair.getValue());
        	}
            out.flush();
            out.close();
        } catch(IOException e){
			e.printStackTrace();
			// On failure the user is told with a localized dialog, and the in-memory list stays as
			// it was.
			JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("favoritesSaveFailedMss"));
		}
    }

    public void reset() {
        // Each toolbar, menu and popup control built from these actions follows its enabled state.
        // Back and forward follow the pane's history, stop follows loading, and import needs a
        // text selection.
        toolsMenu.getBackAction().setEnabled(htmlPane.canGoBack());
        toolsMenu.getForwardAction().setEnabled(htmlPane.canGoForward());
        toolsMenu.getStopAction().setEnabled(htmlPane.isLoading());
        // Refresh and add-favorite are enabled only while isLoaded() returns false.
        toolsMenu.getRefreshAction().setEnabled(!htmlPane.isLoaded());
        toolsMenu.getAddFavoriteAction().setEnabled(!htmlPane.isLoaded());
        fileMenu.getImportAction().setEnabled(htmlPane.hasSelection());
    }

    public Vector getFavorites() {
        return favorites;
    }

    public void navigateToEntry() {
		Object selected = urlCombo.getSelectedItem();
		String url;
		// A drop-down pick is a favorite whose value is the URL; anything typed in the editor
		// arrives as a String and is used as the URL as typed.
		if (selected instanceof NameValuePair) {
			url = ((NameValuePair)selected).getValue();
		} else {
			url = (String)selected;
		}
		htmlPane.navigateTo(url);
	}

    public void showMessage(String msg) {
		statusLabel.setText(msg);
	}

    public void showError(String msg) {
        // Shows the message in the URL editor rather than the status line, and is also used to put
        // a URL back into the editor.
        urlCombo.getEditor().setItem(msg);
	}

    public void openUrl(URL url) {
        pageLoader.importUrl(url);
    }

    public void openSelection() {
        // Sends the pane's currently selected text to the importer as a plain string.
        pageLoader.importTextString(htmlPane.getSelectedText());
    }

    public void goHome() {
        try {
            // Converts the local file path to a file URL before navigating, because the pane's
            // navigateTo takes a URL string.
            htmlPane.navigateTo(homeFile.toURL().toString());
        } catch (MalformedURLException mue) {
            // Not expected for a local file
        }
    }

    public void goBack() {
        htmlPane.goBack();
    }

    public void goForward() {
        htmlPane.goForward();
    }

    public void stopLoading() {
        htmlPane.stopLoading();
    }

    public void reloadPage() {
        htmlPane.reload();
    }

    public void addFavorite() {
        GridBagPanel panel = new GridBagPanel();
        panel.addComponent(new JLabel(ShoppingList.getLocalizedString("favoriteNamePrompt")),
                            0,0, 1,1, 5,5,  0.0,0.0, GridBagConstraints.HORIZONTAL);
        JTextField nameField = new JTextField();
        panel.addComponent(nameField,1,0, 1,1, 5,5,  1.0,0.0, GridBagConstraints.HORIZONTAL);
        panel.addComponent(new JLabel(ShoppingList.getLocalizedString("favoriteURLPrompt")),
                            0,1, 1,1, 5,5,  0.0,0.0, GridBagConstraints.HORIZONTAL);
        // The URL field starts with the current page's address; the user can change it before
        // adding.
        JTextField urlField = new JTextField(htmlPane.getCurrentUrl().toString());
        panel.addComponent(urlField,1,1, 1,1, 5,5,  1.0,0.0, GridBagConstraints.HORIZONTAL);
        // With custom option labels, the dialog returns the index of the clicked label: 0 for Add,
        // which equals OK_OPTION, 1 for Cancel, and CLOSED_OPTION when the dialog is closed.
        int option = JOptionPane.showOptionDialog(this,panel,ShoppingList.getLocalizedString("favoritesTitle"),
                                    JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,
                                    null,new String[]{ShoppingList.getLocalizedString("addButton"),ShoppingList.getLocalizedString("cancelButton")},
                                    ShoppingList.getLocalizedString("addButton"));
        if (option == JOptionPane.OK_OPTION) {
            String name = nameField.getText();
            // A blank name falls back to the URL text, so an entry added with an empty name shows
            // its own URL in the drop-down.
            if (name.equals("")) {
                name = urlField.getText();
            }
            favorites.add(new NameValuePair(name, urlField.getText()));
            saveFavorites();
            // The combo model is rebuilt from the list so the new entry appears, and the editor
            // text is then set back to the current page URL.
            urlCombo.setModel(new DefaultComboBoxModel(favorites));
            showError(htmlPane.getCurrentUrl().toString());
        }
    }

    public void editFavorites() {
        // Hands the shared favorites list to the editor; the combo model is rebuilt from that list
        // as soon as the constructor returns.
        new FavoritesEditor(this, favorites);
        urlCombo.setModel(new DefaultComboBoxModel(favorites));
        // Puts the current page URL back into the URL editor, or clears it when no page has been
        // loaded.
        if (htmlPane.getCurrentUrl() != null) {
            showError(htmlPane.getCurrentUrl().toString());
        } else {
            showError("");
        }
    }

    public MainTabbedPane getFrame() {
        return frame;
    }
}
