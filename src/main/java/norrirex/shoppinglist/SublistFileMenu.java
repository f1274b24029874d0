package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * File menu for the sublist editor. Every item acts on the RecipeEditorPanel passed in.
 */
public class SublistFileMenu extends JMenu
{
    private RecipeEditorPanel controller;   //controller for menu items

    // menu items
    private JMenuItem saveMenuItem, quitMenuItem, firstActionMenuItem, secondActionMenuItem;


    /** creates new SublistFileMenu object */
    public SublistFileMenu(String menuName, RecipeEditorPanel controller)
    {
        super(menuName);
        this.controller=controller;
        buildMenu();
    }


    private void buildMenu()
    {
        // save document menu item & action
        saveMenuItem=new JMenuItem(ShoppingList.getLocalizedString("saveItem"));
        saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        saveMenuItem.addActionListener(new ActionListener()  {
            // The Save entry, on the menu shortcut plus S, calls controller.reload().
            public void actionPerformed(ActionEvent e)  { controller.reload(); }
        });
        add(saveMenuItem);

        addSeparator();

        // view mode menu item
        firstActionMenuItem=new JMenuItem(controller.getViewModeAction());

        // don't create icons for menu items
        firstActionMenuItem.setIcon(null);
        add(firstActionMenuItem);

        // discard changes menu item
        secondActionMenuItem=new JMenuItem(controller.getDiscardChangesAction());

        // don't create icons for menu items
        secondActionMenuItem.setIcon(null);
        add(secondActionMenuItem);


        // do not create quit menu item for Macintoshes
        if(System.getProperty("mrj.version")==null)
        {
            // Reached only when mrj.version is unset. Otherwise quitMenuItem stays null and the
            // menu ends with the discard-changes item.
            addSeparator();
            // quit menu item
            quitMenuItem=new JMenuItem(ShoppingList.getLocalizedString("quitItem"));
            quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            quitMenuItem.addActionListener(new ActionListener()  {
                public void actionPerformed(ActionEvent e)  { controller.quit(); }
            });
            add(quitMenuItem);
        }
    }
}
