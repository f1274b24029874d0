package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * The application's File menu. This menu performs the plain vanilla file functions.
 * <p>Each menu contains a reference to the associated <tt>MealPlanPanel</tt>, on whose content
 * the menu operations are performed.</p>
*/
public class FileMenu2 extends JMenu
{
        
    /**
     * The panel every action reads from. It is set once in the constructor and not checked for
     * null, so caller must not be null.
     */
    private MealPlanPanel window;
    
    // Menu items
    private JMenuItem saveItem; // Save
    private JMenuItem pageSetupItem; // Set up the page format
    private JMenuItem printItem; // Print
    private JMenuItem sendItem; // Send
    private JMenuItem quitItem; // Quit
    private JMenuItem exportItem; // Export to the system clipboard
    private JMenu formatMenu; // The export format selection menu

    /**
     * Construct a new menu for this window.
     * @param title The title of the menu.
     * @param caller The <tt>MealPlanPanel</tt> for this window.
     */
    public FileMenu2 (String title, MealPlanPanel caller)
    {
        super (title);
        window = caller;
        createItems();
    }

    // Map to menu items
    private void createItems()
    {

        // The "Save" item
        saveItem = new JMenuItem (ShoppingList.getLocalizedString("saveMenuItem"));
        // getMenuShortcutKeyMask() gives the platform's menu modifier, so this is Command-S or
        // Control-S depending on the platform.
        saveItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        saveItem.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The listener reaches the panel through the static accessor, with
                    // FileMenu2.this as the argument.
                    getWindow(FileMenu2.this).saveMenu();
                } // End actionPerformed
            } // End anonymous inner class
        );
        add(saveItem);

        addSeparator();

        // Create the "Export As" submenu
        createFormatMenu();
        add(formatMenu);

        // Create the "Export to Clipboard" item
        exportItem = new JMenuItem (ShoppingList.getLocalizedString("exportRecipeToClipboardItem"));
        exportItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        exportToClipboard();
                    } // End actionPerformed
                } // End anonymous inner class
        );
        add(exportItem);

        addSeparator();
            
        // The "Page Setup" item launches the page setup dialog
        pageSetupItem = new JMenuItem (ShoppingList.getLocalizedString("pageSetupItem"));
        // Page Setup is Shift plus the shortcut plus P, while Print below is the shortcut plus P
        // alone. A change to either accelerator must keep the two distinct.
        pageSetupItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_P,
                                                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()+KeyEvent.SHIFT_MASK));
                                                
        pageSetupItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        RecipeExporter.setupPageFormat(); // Let the user make some page setup changes
                    } // End actionPerformed
                } // End anonymous inner class
        );
        add(pageSetupItem);
        
        // The "Print" item
        printItem = new JMenuItem (ShoppingList.getLocalizedString("printItem"));
        printItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        printItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        getWindow(FileMenu2.this).printMenu();
                    } // End actionPerformed
                } // End anonymous inner class
        );
        add(printItem);
        
        // The "Send" item
        sendItem = new JMenuItem (ShoppingList.getLocalizedString("sendItem"));
        sendItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        sendItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        getWindow(FileMenu2.this).sendMenu();
                    } // End actionPerformed
                } // End anonymous inner class
        );
        add(sendItem);
        
        // A Quit item and its separator are added only when the mrj.version system property is
        // absent.
        if (System.getProperty ("mrj.version") == null) // This isn't Mac OS Classic
        {
            addSeparator();
            // The quit item which lets the user exit
            quitItem = new JMenuItem (ShoppingList.getLocalizedString("quitItem"));
            quitItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            quitItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed (ActionEvent e)
                        {
                            getWindow(FileMenu2.this).quit();
                        } // End actionPerformed
                    } // End anonymous inner class
            );
            add(quitItem);
        } // End if this isn't Mac OS Classic
    } // End createItems

    // Create the export menu
    private void createFormatMenu()
    {
        // Each format item reports its format through the action command, which is passed straight
        // to applyFormat.
        formatMenu = RecipeExporter.createBasicExportMenu(new ActionListener() 
                {
                    public void actionPerformed(ActionEvent e) 
                    {
                        applyFormat(e.getActionCommand());
                    }
                });

    } // End called to createFormatMenu

    /**
     * Export the current menu items in the specified format.
     * @param format The desired format.
     */
    public void applyFormat(String format)
    {
         // Exports whatever menu items the panel holds at the moment of the call.
         RecipeExporter.exportMenus(format, window.getCurrentMenuItems());
    } // End called to applyFormat

    /**
     * Export the current menu items to the system clipboard.
     */
    public void exportToClipboard()
    {
        window.getIngredientItems();
        RecipeExporter.copyMenusToClipboard(window.getCurrentMenuItems());
    } // End called to exportToClipboard

    /**
     * Enable or disable menu items.
     * @param enable Whether to enable the print, send and export items.
     * @param unsavedChanges Whether to enable the <b>Save</b> item.
     * @param enableWithoutTree Not used by this menu.
     * @param enableOnCurrent Not used by this menu.
     * @param collecting Not used by this menu.
     * @param processing If <tt>true</tt>, the print, send and export items are disabled regardless of <tt>enable</tt>.
     */
    protected void setItemsEnabled(boolean enable, boolean unsavedChanges, boolean enableWithoutTree, boolean enableOnCurrent,
                                            boolean collecting, boolean processing)
    {

        // Save follows unsavedChanges alone, and processing does not disable it.
        saveItem.setEnabled (unsavedChanges); // Allow the user to save unsaved changes
        printItem.setEnabled (enable);
        sendItem.setEnabled (enable);
        formatMenu.setEnabled (enable);
        exportItem.setEnabled (enable);
        
        // Order matters: the items are first set from enable, then processing forces them off. For
        // example, enable=true with processing=true leaves print, send and export disabled.
        if (processing) // If the program is busy
        {
            printItem.setEnabled (false);
            sendItem.setEnabled (false);
            formatMenu.setEnabled (false);
            exportItem.setEnabled (false);
        } // End if the program is busy
    } // End called to setItemsEnabled

    // Get the window, since the menu needs to know stuff about what's going on
    static MealPlanPanel getWindow (FileMenu2 menu)
    {
        // Package-level static accessor used by the anonymous listeners above.
        return menu.window;
    }

} // End FileMenu2 class
