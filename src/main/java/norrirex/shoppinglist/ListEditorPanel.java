/*
 * Builds the main shopping-list editing panel: it loads a template whose content is the edited
 * document, then lays out a toolbar, menus and a two-sided tree table, and routes file commands
 * through a FileHandler. Edits made in the tables mark either this panel or its ShoppingListPanel
 * as modified, depending on whether inSearchMode is set. enterExtendedMode hands the toolbar, menu
 * bar and edit state to the ShoppingListPanel, and exitExtendedMode, reached through stateChanged,
 * takes them back and refreshes the model. Most operations first commit pending cell edits and
 * save the tree selection, then restore that selection after the model changes. New, open and
 * reload ask to save unsaved changes first, and FileHandler's integer result codes are mapped to
 * dialogs.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeNode;

/**
 * Implements StateChangeListener so the ShoppingListPanel created in createTables can end extended
 * mode through stateChanged.
 */
public class ListEditorPanel extends JPanel implements StateChangeListener {

    public String fileExtension = ShoppingList.costDataPath;
    
    private MainTabbedPane mainWindow;
    private TreeSelectionSynchronizer treeView;
    private ShoppingListMenu toolsMenu;
    private FileMenu3 fileMenu;
    private JToolBar toolBar, searchToolBar;
    private JMenuBar menuBar = new JMenuBar();
    private JMenuBar extendedMenuBar = null;
    /**
     * Starts true, so the tables are built in this mode; it is separate from inSearchMode, which
     * records whether enterExtendedMode has handed editing to editingHandler.
     */
    private boolean extendedMode = true;
    /**
     * Set by table edits and cleared after a successful load, reload or save; while it is set,
     * new, open, reload and close ask to save first.
     */
    private boolean modified = false;
    private boolean inSearchMode = false;
    private TemplateStore template;
    private FileHandler fileHandler;
    
    private JPopupMenu popupMenu;
    private HelpMenu helpPage, templatePage;
    
    private JTextField searchField;
    private ShoppingListPanel editingHandler;
    /**
     * Holds Perform callbacks run by notifyListeners; duplicates are kept and run once per
     * registration.
     */
    protected Vector listeners = new Vector();
    
    protected EditablePanel leftTable;
    protected EditablePanel leftExtendedTable;
    protected EditablePanel rightTable;
    protected EditablePanel rightExtendedTable;
    protected ItemTemplateHeader totalsRow;
    protected ItemTableModel headerRow;
    protected ItemTableModel3 tableModel;
    
    /**
     * Single slot filled by saveSelection and emptied by restoreSelection.
     */
    private TreeNode[] savedSelection = null;
    private String templateId;

    /** Creates a new instance of ListEditorPanel */
    public ListEditorPanel(MainTabbedPane parent) {

        // The order of calls below matters: loadTemplate must run before createTables because the
        // table model is built from getDocument, createMenus must run before createToolBar because
        // the toolbar buttons reuse fileMenu and toolsMenu actions, and setupPopupMenu needs
        // treeView and editingHandler from createTables.
        this.mainWindow = parent;
        helpPage = parent.createHelpMenu("shoppingList.html");
        templatePage = parent.createHelpMenu("template.html");
        loadTemplate();

        setLayout(new BorderLayout());
        createMenus();
        if (toolBar == null) {
            createToolBar();
        }
        add(toolBar, BorderLayout.NORTH);

        createTables();
        setupPopupMenu();
        // The default file is opened only after all components exist, because openFile commits
        // edits through treeView and updates tableModel; an empty preference value skips it.
        if (!ShoppingList.getPreference("defaultSLFile").equals("")) {
            openFile(new File(ShoppingList.getPreference("defaultSLFile")));
        }
    }

    private void loadTemplate() {

        // A null template or a read error ends the process with status 1, so the constructor never
        // continues without a template and fileHandler.
        try {
            templateId = ShoppingList.getPreference("defaultTemplateId");
            template = TemplateStore.load(templateId);
            if (template == null) { // The trial version is over.
                PurchaseDialog.showPurchaseNotice(ShoppingList.getLocalizedString("templateTrialOverWarning"));
                System.exit(1);
            }
            // Categories are refreshed before FileHandler receives the template, the same order
            // reloadTemplate uses.
            template.getContent().refreshCategories();
            fileHandler = new FileHandler(template);
            updateTitle();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("templateReadFailedWarning"), 
                        ShoppingList.getLocalizedString("templateReadFailedTitle"), JOptionPane.WARNING_MESSAGE);
            System.exit(1);
        }
    }
    
    protected void setModified(boolean b) {

        modified = b;
    }

    public void updateTitle() {

        mainWindow.getApplication().setTitle(ShoppingList.menuAppName + " - " + fileHandler.getFileTitle());
    }

    protected void stopEditing() {

        // Commits any cell edit in progress so the document holds the typed value before it is
        // read, saved or searched, or before the selection is taken.
        treeView.commitEdits();
    }

    public void refresh() {

        // The selection is captured before it is cleared and the document reset, then reapplied
        // after fireTableDataChanged so the user keeps their place.
        TreeNode[] savedSelection = treeView.getSelectedNodes();

        treeView.getLeftTable().clearSelection();
            getDocument().resetAll();
            tableModel.fireTableDataChanged();

        treeView.selectNodes(savedSelection, true);
    }

    protected JMenuBar getMenuBar() {

        return menuBar;
    }

    private void createTables() {

        // The left side is a fixed 200 pixels and the right side gets the rest of the windowWidth
        // preference.
        int width = 200;

        tableModel = new ItemTableModel3(getDocument(), extendedMode, false);
        leftTable = new CellEditor(extendedMode, false, width, ShoppingList.selectionColor);
        leftExtendedTable = new CellEditor(extendedMode, true, width, ShoppingList.selectionColor);
        headerRow = new ItemTableModel(extendedMode, false);

        // For example, a windowWidth of 800 leaves 600 for the right tables and header; a
        // non-numeric preference makes parseInt throw NumberFormatException.
        width = Integer.parseInt(ShoppingList.getPreference("windowWidth")) - width;
        ItemTableViewStamp stamp = new ItemTableViewStamp(true, width);

        rightTable = new ColoredFieldEditor(extendedMode, false, width, ShoppingList.selectionColor);
        rightExtendedTable = new ColoredFieldEditor(extendedMode, true,  width, ShoppingList.selectionColor);
        
        DualCellEditor header = new DualCellEditor(new ItemTableViewStamp(false, width), stamp,
                                                        1);

        DualCellEditor rightTableEditor = new DualCellEditor(rightTable, rightExtendedTable,
                                                        1);
        DualCellEditor leftTableEditor = new DualCellEditor(leftTable, leftExtendedTable,
                                                        2);
        totalsRow = new ItemTemplateHeader(isExtendedMode(), width);

        // Get the row height depending on the system:
        JWindow checkWindow = new JWindow();
        // Measures real component heights under the current look and feel: the window is packed
        // with a text field to get the edited row height, then the label, added without a
        // constraint, takes the content pane's centre in place of the field, so the second pack
        // gives the height of a plain row.
        JTextField checkTextField = new JTextField("bpA|");
        JLabel checkLabel = new JLabel("bpA|");

        checkWindow.getContentPane().add(checkTextField);
        checkWindow.pack();
        int rowHeight = (int)checkTextField.getSize().getHeight();
        checkWindow.getContentPane().add(checkLabel);
        checkWindow.pack();
        int emptyRowHeight = (int)checkLabel.getSize().getHeight();
        // The window is used only for measuring and is disposed before anything is shown.
        checkWindow.dispose();

        // The synchronizer receives the measured heights, both side editors, the header pair and
        // the totals row; the cell renderer uses the same 200 pixel width as the left table.
        treeView = new TreeSelectionSynchronizer(
                        this,
                        tableModel,
                        new DualCellEditor(new ItemCellRenderer(200, ShoppingList.selectionColor), null,
                                            2),
                        leftTableEditor,
                        emptyRowHeight,
                        rowHeight,
                        headerRow,
                        header,
                        rightTableEditor,
                        rowHeight,
                        rowHeight,
                        totalsRow);

        // Both side listeners do the same thing: in search mode they let editingHandler update its
        // actions, and otherwise they call onFileChanged, which does nothing in this class.
        treeView.addLeftListener(new Refreshable5() {
            public void refresh() {

                if (inSearchMode) {
                    editingHandler.updateActions();
                }
                else {
                    onFileChanged();
                }
            }
        });
        treeView.addRightListener(new Refreshable5() {
            public void refresh() {

                if (inSearchMode) {
                    editingHandler.updateActions();
                }
                else {
                    onFileChanged();
                }
            }
        });

        // Ending or cancelling an edit marks a document as modified: editingHandler's while
        // inSearchMode is set, and this panel's otherwise. The header and right editor listeners
        // below repeat this rule.
        leftTableEditor.addCellEditorListener(new CellEditorListener() {
            public void editingCanceled(ChangeEvent e) {

                if (inSearchMode) {
                    editingHandler.setModified(true);
                }
                else {
                    setModified(true);
                }
            }
            public void editingStopped(ChangeEvent e) {

                if (inSearchMode) {
                    editingHandler.setModified(true);
                }
                else {
                    setModified(true);
                }
            }
        });
        header.addCellEditorListener(new CellEditorListener() {
            public void editingCanceled(ChangeEvent e) {

                if (inSearchMode) {
                    editingHandler.setModified(true);
                }
                else {
                    setModified(true);
                }
            }
            public void editingStopped(ChangeEvent e) {

                if (inSearchMode) {
                    editingHandler.setModified(true);
                }
                else {
                    setModified(true);
                }
            }
        });
        rightTableEditor.addCellEditorListener(new CellEditorListener() {
            public void editingCanceled(ChangeEvent e) {

                if (inSearchMode) {
                    editingHandler.setModified(true);
                }
                else {
                    setModified(true);
                }
            }
            public void editingStopped(ChangeEvent e) {

                if (inSearchMode) {
                    editingHandler.setModified(true);
                }
                else {
                    setModified(true);
                }
            }
        });
        add(treeView, BorderLayout.CENTER);

        // editingHandler is created after treeView because it shares tableModel and headerRow.
        // Registering this panel as its listener lets it end extended mode through stateChanged,
        // and it also listens to the left and right editors itself.
        editingHandler = new ShoppingListPanel(this, templatePage.getHelpAction(), tableModel, headerRow);
        editingHandler.addListener(this);
        leftTableEditor.addCellEditorListener(editingHandler);
        rightTableEditor.addCellEditorListener(editingHandler);
    }

    private void createPopupMenu() {

        // The items use the same actions as the toolbar and menus, so their enabled state follows
        // them; the icons are cleared so the popup shows text only.
        popupMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(toolsMenu.getClearAllAction());
        menuItem.setIcon(null);
        popupMenu.add(menuItem);
        popupMenu.addSeparator();
        menuItem = new JMenuItem(fileMenu.getPreviewAction());
        menuItem.setIcon(null);
        popupMenu.add(menuItem);
        menuItem = new JMenuItem(fileMenu.getSendAction());
        menuItem.setIcon(null);
        popupMenu.add(menuItem);
        menuItem = new JMenuItem(fileMenu.getSaveAction());
        menuItem.setIcon(null);
        popupMenu.add(menuItem);
        menuItem = new JMenuItem(fileMenu.getExportClipboardAction());
        menuItem.setIcon(null);
        popupMenu.add(menuItem);
        popupMenu.addSeparator();
        menuItem = new JMenuItem(toolsMenu.getEditTemplateAction());
        menuItem.setIcon(null);
        popupMenu.add(menuItem);
        popupMenu.addSeparator();
        menuItem = new JMenuItem(fileMenu.getSaveAction());
        menuItem.setIcon(null);
        popupMenu.add(menuItem);
        popupMenu.addSeparator();
        menuItem = new JMenuItem(helpPage.getHelpAction());
        menuItem.setIcon(null);
        popupMenu.add(menuItem);
    }
    private void setupPopupMenu() {

        // The collapsed tree uses this panel's popup and the expanded tree uses editingHandler's,
        // matching the collapse and expand done on mode changes.
        createPopupMenu();
        treeView.setExpandedPopupMenu(editingHandler.getPopupMenu());
        treeView.setCollapsedPopupMenu(popupMenu);
    }

    private void createToolBar() {

        toolBar = new JToolBar();

        toolBar.setFloatable(false);
        toolBar.setBackground(ShoppingList.getMenuBarColor());

        // Create buttons:
        JButton button = UiUtil.createActionMnemonicButton(toolsMenu.getClearAllAction(),
                                                        ShoppingList.getLocalizedString("clearAllButtonText"), KeyEvent.VK_A);
        // The displayed mnemonic index is set only when the runtime is not Java 1.3, which lacks
        // setDisplayedMnemonicIndex, and the mrj.version property is absent; the index comes from
        // a localized string and must parse as an integer.
        if (!System.getProperty("java.specification.version").equals("1.3") &&
                    System.getProperty("mrj.version") == null) {
            button.setDisplayedMnemonicIndex(Integer.parseInt(
                                    ShoppingList.getLocalizedString("clearAllButtonTextMnemonicIndex")));
        }
        toolBar.add(button);

        button = UiUtil.createActionButton(fileMenu.getPreviewAction(),
                                                        ShoppingList.getLocalizedString("previewButtonText"));
        toolBar.add(button);

        button = UiUtil.createActionButton(fileMenu.getSendAction(),
                                                        ShoppingList.getLocalizedString("sendButtonText"));
        toolBar.add(button);

        button = UiUtil.createActionButton(fileMenu.getPrintAction(),
                                                        ShoppingList.getLocalizedString("printButtonText"));
        toolBar.add(button);

        button = UiUtil.createActionButton(toolsMenu.getEditTemplateAction(),
                                                        ShoppingList.getLocalizedString("editButtonText"));
        toolBar.add(button);

        button = UiUtil.createActionButton(fileMenu.getSaveAction(),
                                                        ShoppingList.getLocalizedString("saveButtonText"));
        toolBar.add(button);


        // Search:

        // Search field text prompt
        toolBar.add(new JLabel(ShoppingList.getLocalizedString("searchPrompt")));

        // Search field
        searchField = new LimitedTextField2("", 60) {
            // Capping the maximum size at the preferred size stops the toolbar's box layout from
            // stretching the field across the spare width.
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
        toolBar.add(searchField);

        // Search button
        JButton searchButton = UiUtil.createIconTooltipButton(UiUtil.loadScaledIcon("search.png", 25), null,
                                                        ShoppingList.getLocalizedString("searchTip"));
        // Add the listener
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                search();
            }
        });

        toolBar.add(searchButton);

        // Bind <enter> in the search field to pressing the search button
        KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        // Enter in the field clicks the search button, so both routes run the same listener and
        // thus search().
        searchField.getInputMap().put(enterKeyStroke, "search");
        searchField.getActionMap().put("search", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                searchButton.doClick();
            }
        });


        // Help and Quit buttons

        toolBar.addSeparator();

         button = UiUtil.createActionMnemonicButton(helpPage.getHelpAction(),
                                                        ShoppingList.getLocalizedString("helpButtonText"), KeyEvent.VK_H);

        toolBar.add(button);

        // Only the label and tooltip keys differ, depending on whether the mrj.version property is
        // set; both buttons call exitApplication.
        if (System.getProperty("mrj.version") == null) {
            button = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("quit.png"),
                    ShoppingList.getLocalizedString("quitButtonText"),
                    ShoppingList.getLocalizedString("quitTip"), KeyEvent.VK_X);
        }
        else {
            button = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("quit.png"),
                    ShoppingList.getLocalizedString("quitButtonTextMac"),
                    ShoppingList.getLocalizedString("quitTipMac"), KeyEvent.VK_X);
        }
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mainWindow.exitApplication();
            }
        });
        toolBar.add(button);

        // ... And Buy Now:

        if (!ShoppingList.isRegistered()) {
            // The buy-now button is added only when isRegistered is false, and the check runs
            // once, when the toolbar is built.
            button = UiUtil.createIconTooltipButton(UiUtil.loadIcon("buyNow.png"),
                                                        ShoppingList.getLocalizedString("buyNowButtonText"),
                                                        ShoppingList.getLocalizedString("buyNowTip"));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                     BuyNowAction.openBuyNowPage();
                }
            });

            toolBar.add(button);
        }
    }

    private void createMenus() {

        // The menu bar order is file, edit, tools, window, help; fileMenu and toolsMenu are kept
        // in fields because the toolbar and popup reuse their actions.
        fileMenu = new FileMenu3(ShoppingList.getLocalizedString("fileMenu"), this);
        menuBar.add(fileMenu);

        menuBar.add(mainWindow.createEditMenu());

        toolsMenu = new ShoppingListMenu(ShoppingList.getLocalizedString("toolsMenu"), this);
        menuBar.add(toolsMenu);

        menuBar.add(mainWindow.createWindowMenu());
        menuBar.add(helpPage);
    }

    private void createExtendedMenuBar() {

        // Built lazily on the first entry into extended mode, since it needs editingHandler's
        // menus; the edit and window menus come from separate calls to mainWindow, not from
        // menuBar.
        this.extendedMenuBar = new JMenuBar();
        extendedMenuBar.add(editingHandler.getFileMenu());
        extendedMenuBar.add(mainWindow.createEditMenu());
        extendedMenuBar.add(editingHandler.getToolsMenu());
        extendedMenuBar.add(mainWindow.createWindowMenu());
        extendedMenuBar.add(templatePage);
    }

    /** Add a listener that is notified when the document changes.
     */
    public void addListener(Perform l) {

        listeners.add(l);
    }
    public void notifyListeners() {

        // Listeners are called in registration order on the calling thread.
        for (int i = 0; i < listeners.size(); i++) {
            ((Perform)listeners.elementAt(i)).perform();
        }
    }

    public Category3 getDocument() {

        // The document lives inside the template, so replacing template in reloadTemplate or
        // handleOpenResult changes what this returns.
        return template.getContent();
    }

    public void setDocument(Category3 content) {

        // Save the state of the table
        stopEditing();
        // Edits are committed and the selection saved before the content is swapped, and the nodes
        // are reselected after refreshModel rebuilds the table items.
        TreeNode[] savedSelection = treeView.getSelectedNodes();

        template.setContent(content);

        refreshModel();

        treeView.selectNodes(savedSelection, true);
    }
    public TemplateStore getTemplate() {

        return template;
    }

    public TreeSelectionSynchronizer getTreeView() {

        return treeView;
    }

    private String getSearchText() {

        // In search mode the text typed in editingHandler's own toolbar is used, because this
        // panel's toolbar is removed then.
        if (inSearchMode) {
            return editingHandler.getSearchText();
        }
        else {
            return searchField.getText();
        }
    }

    public void search() {

        stopEditing();
        TreeSearcher searcher = new TreeSearcher(getDocument());

        // When nothing matches in extended mode, the user may switch that mode off and the search
        // runs once more. That second call sees extendedMode false and ends in the no-result
        // message if it fails again, so the recursion is at most one level deep. A match selects
        // the path returned by getPath.
        if (!searcher.nextMatch(getSearchText(), treeView.getSelectedNodes(),
                                extendedMode)) {

            if (isExtendedMode()) {
                if (JOptionPane.showConfirmDialog(this,
                        ShoppingList.getLocalizedString("searchInExtendedModeQuestion")
                        ) == JOptionPane.YES_OPTION) {
                    setExtendedMode(false);
                    search();
                }
            }
            else {
                JOptionPane.showMessageDialog(this,
                        ShoppingList.getLocalizedString("searchNoResultWarning"));
            }
        }
        else {
            treeView.selectNodes(
                searcher.getPath(), true);
        }
    }

    public void stateChanged(ChangeEvent ev) {

        // Fired by editingHandler, to which this panel registered in createTables.
        exitExtendedMode();
    }

    protected void enterExtendedMode() {

        // Edits are committed and the selection saved before the model is switched, and the
        // selection is reapplied only after expand.
        stopEditing();

        TreeNode[] savedSelection = treeView.getSelectedNodes();
        inSearchMode = true;
        editingHandler.initTreeModel();
        // The search toolbar and the extended menu bar are fetched or built once and reused on
        // later entries.
        if (searchToolBar == null) {
            searchToolBar = editingHandler.getToolBar();
        }
        // The search text is copied into editingHandler so the search continues there;
        // exitExtendedMode copies it back.
        editingHandler.setSearchText(searchField.getText());

        remove(toolBar);
        add(searchToolBar, BorderLayout.NORTH);

        if (extendedMenuBar == null) {
            createExtendedMenuBar();
        }
        mainWindow.setMenuBar(extendedMenuBar);

        // setSkipFirst and setFlagged are reset to false in exitExtendedMode.
        tableModel.setSkipFirst(true);
        headerRow.setFlagged(true);

        treeView.expand();
        treeView.selectNodes(savedSelection, true);
        mainWindow.beginModalEdit();
        requestFocus();
    }
    protected void exitExtendedMode() {

        stopEditing();

        TreeNode[] savedSelection = treeView.getSelectedNodes();

        // inSearchMode is cleared before endModalEdit and the toolbar swap, so edits from here on
        // mark this panel as modified.
        inSearchMode = false;
        mainWindow.endModalEdit();

        searchField.setText(editingHandler.getSearchText());

        remove(searchToolBar);
        add(toolBar, BorderLayout.NORTH);
        mainWindow.setMenuBar(menuBar);

        // The document name is stored under a key built from its template id, so id 3 gives
        // nameTemplate3, and preferences are saved immediately.
        String templateIdText = String.valueOf(getDocument().getTemplateId());
        String nameText = getDocument().getName();
        ShoppingList.setPreference("nameTemplate"+templateIdText, nameText);
        ShoppingList.savePreferences();

        // Categories are refreshed before refreshModel so the rebuilt table reflects edits made in
        // extended mode; listeners are notified before the saved selection is restored.
        getDocument().refreshCategories();
        refreshModel();
        tableModel.setSkipFirst(false);
        headerRow.setFlagged(false);
        treeView.collapse();
        onFileChanged();
        notifyListeners();
        treeView.selectNodes(savedSelection, true);
        requestFocus();
    }

    /**
     * Does nothing here; it is public and non-final, so a subclass can react to table changes
     * outside search mode.
     */
    public void onFileChanged() {
    }

    public boolean isSafeToClose() {

        stopEditing();

        // In search mode editingHandler must agree to close first; if it refuses, the answer is
        // false without asking about this panel's own changes.
        if (inSearchMode) {
            if (editingHandler.isSafeToClose()) {
                if (modified) {
                    return confirmSave();
                }
                else {
                    return true;
                }
            }
            else {
                return false;
            }
        }
        else {
            if (modified) {
                return confirmSave();
            }
            else {
                return true;
            }
        }
    }

    public MainTabbedPane getMainWindow() {

        return mainWindow;
    }

    public FileMenu3 getFileMenu() {

        return fileMenu;
    }

    public boolean isExtendedMode() {

        return extendedMode;
    }

    public void saveSelection() {

        stopEditing();
        savedSelection = treeView.getSelectedNodes();
    }
    public void restoreSelection() {

        stopEditing();

        // Clearing the selection and firing a data change rebuilds the rows before reapplying the
        // selection. savedSelection is emptied afterwards, so a second restore without a new save
        // only refreshes.
        treeView.getLeftTable().clearSelection();

        tableModel.fireTableDataChanged();

        if (savedSelection != null) {
            treeView.selectNodes(savedSelection, true);
        }
        savedSelection = null;
    }
    public void setExtendedMode(boolean extendedMode) {

        stopEditing();
        TreeNode[] savedSelection = treeView.getSelectedNodes();
        treeView.getLeftTable().clearSelection();

        this.extendedMode = extendedMode;
        toolsMenu.updateLongListLabel(extendedMode);
        editingHandler.setLongListMode(extendedMode);
        tableModel.setActive(extendedMode);
        // Each table part is switched to the new mode; the casts below require all four
        // EditablePanel fields to implement ActiveStateListener, or a ClassCastException is
        // thrown.
        headerRow.setActive(extendedMode);
        ((ActiveStateListener)leftTable).setActive(extendedMode);
        ((ActiveStateListener)leftExtendedTable).setActive(extendedMode);
        ((ActiveStateListener)rightTable).setActive(extendedMode);
        ((ActiveStateListener)rightExtendedTable).setActive(extendedMode);
        // The totals row hides its main column while extended mode is on.
        totalsRow.setMainColumnHidden(extendedMode);

        treeView.selectNodes(savedSelection, true);
    }
    public void refreshModel() {

        stopEditing();
        // Replaces the table items with the current document after committing edits.
        tableModel.setItems(getDocument());
    }

    public boolean confirmSave() {

        // Yes saves and returns whether that save worked, No discards the changes and lets the
        // caller continue, and Cancel or closing the dialog returns false so the caller stops.
        switch (JOptionPane.showConfirmDialog(this,
                            ShoppingList.getLocalizedString("saveModQuestion"),
                            ShoppingList.getLocalizedString("saveModTitle"),
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE)) {

                case JOptionPane.YES_OPTION:
                    return saveFile();
                case JOptionPane.NO_OPTION:
                    return true;
                case JOptionPane.CANCEL_OPTION:
                case JOptionPane.CLOSED_OPTION:
                default:
                    return false;
        }
    }

    public boolean confirmAndReload() {

        stopEditing();
        // Unsaved changes must be saved or discarded first; cancelling leaves the template
        // untouched and returns false.
        if (modified) {
            if (confirmSave()) {
                return reloadTemplate();
            }
            else {
                return false;
            }
        }
        else {
            return reloadTemplate();
        }
    }
    private boolean reloadTemplate() {

        try {
            // Reloads by templateId, which is read once in loadTemplate. Unlike loadTemplate, a
            // null result or a read error returns false and keeps the current template instead of
            // exiting.
            TemplateStore update = TemplateStore.load(templateId);

            if (update == null) { // The trial version is over.
                PurchaseDialog.showPurchaseNotice(ShoppingList.getLocalizedString("templateTrialOverWarning"));
                return false;
            }
            template = update;
            template.getContent().refreshCategories();
            // fileHandler, the table model and the title all move to the new template, and
            // modified is cleared because the content now matches the stored template.
            fileHandler.setTemplate(template);
            tableModel.setItems(template.getContent());
            setModified(false);
            updateTitle();
            notifyListeners();
            return true;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("readTemplateFailedWarning"));
            return false;
        }
    }

    public void newFile() {

        stopEditing();

        if (modified) {
            if (confirmSave()) {
                // The new-file result goes through the same handling as open, so code 0 installs
                // the handler's template.
                handleOpenResult(fileHandler.newFile());
            }
        }
        else {
            handleOpenResult(fileHandler.newFile());
        }
    }

    public void openFile(File file) {

        stopEditing();

        if (modified) {
            if (confirmSave()) {
                int result = fileHandler.openFile(file);
                // The file name and directory are recorded only for results 0 and 1, the codes
                // that handleOpenResult treats as a load, so failed opens keep the previous name.
                if (result == 0 || result == 1) {
                    fileHandler.setFileName(file.getName());
                    fileHandler.setDirectory(file.getParentFile());
                }
                handleOpenResult(result);
            }
        }
        else {
            int result = fileHandler.openFile(file);
            if (result == 0 || result == 1) {
                fileHandler.setFileName(file.getName());
                fileHandler.setDirectory(file.getParentFile());
            }
            handleOpenResult(result);
        }
    }

    private void handleOpenResult(int result) {

        switch (result) {
            // Result 1 shows an incomplete-load warning, then falls through to case 0 and still
            // installs the loaded template. Results 2, 3 and 4 return silently, with an
            // open-failure dialog or with a purchase notice, and leave the current document in
            // place.
            case 1:
                JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("fileLoadIncompleteWarning"),
                        ShoppingList.getLocalizedString("fileLoadIncompleteTitle"), JOptionPane.WARNING_MESSAGE);
            case 0:
                template = fileHandler.getTemplate();
                tableModel.setItems(template.getContent());
                setModified(false);
                updateTitle();
                notifyListeners();
                break;
            case 2:
                return;
            case 3:
                JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("openFailedWarning"),
                        ShoppingList.getLocalizedString("openFailedTitle"), JOptionPane.WARNING_MESSAGE);
                return;
            case 4:
                PurchaseDialog.showPurchaseNotice(ShoppingList.getLocalizedString("fileTrialOverWarning"));
                return;
            default:
                break;
        }
    }
    public boolean saveFile() {

        stopEditing();
        // A save result of 0 clears modified and updates the title, 1 returns false with no
        // message, and 2 shows a failure dialog, then falls through to default and returns false.
        switch (fileHandler.save()) {
            case 0:
                setModified(false);
                updateTitle();
                return true;
            case 1:
                return false;
            case 2:
                JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("fileSaveFailedWarning"),
                        ShoppingList.getLocalizedString("fileSaveFailedTitle"), JOptionPane.WARNING_MESSAGE);
            default:
                return false;
        }
    }
    public boolean saveFileAs() {

        stopEditing();
        // Uses the same result codes as saveFile, taken from the save-as path.
        switch (fileHandler.saveAs()) {
            case 0:
                setModified(false);
                updateTitle();
                return true;
            case 1:
                return false;
            case 2:
                JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("fileSaveFailedWarning"),
                        ShoppingList.getLocalizedString("fileSaveFailedTitle"), JOptionPane.WARNING_MESSAGE);
            default:
                return false;
        }
    }
    
    public void rememberTemplate() {
    
        stopEditing();
        
        // Switches to tab index 2 only when the sublist panel owns the current document; otherwise
        // the method only commits edits.
        if (mainWindow.getSublistPanel().ownsDocument(getDocument())) {
            mainWindow.selectTab(2);
        }
    }
}
