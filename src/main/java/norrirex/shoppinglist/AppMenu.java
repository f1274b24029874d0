package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/** The application menu, with the Import item and, when not on a Mac, the Quit item.
  */
public class AppMenu extends JMenu {
   
   /** The menu item that tells the application to import the current selection.
     */
   private JMenuItem importMenuItem;
   
   /** The Action that drives the import menu item. */
   private Action importAction;

   /** This instruction exits the application.
     * Only added when not running on a Mac.
     */
   private JMenuItem quitMenuItem;
   
   /** The panel that this menu works on. 
     */
   private BrowserPanel app;
   
   /** Main constructor.
     */
   public AppMenu(String name, BrowserPanel app) {
      super(name);
      
      // Set before buildMenu, so the listeners built there, which read app when they fire, never
      // find it unset.
      this.app = app;
      
      buildMenu();
      }
   
   /** Generate all of this window's menu items.
     * Don't call this twice.  
     */
   private void buildMenu() {
      // Both shortcuts use the platform's menu modifier, so 'I' becomes Cmd-I on a Mac and Ctrl-I
      // elsewhere.
      importAction = new MenuAction( ShoppingList.getLocalizedString("importItem"),
                                     "import.png",
                                     ShoppingList.getLocalizedString("importTip"),
                                     new Integer('I'),
                                     KeyStroke.getKeyStroke('I', Toolkit.getDefaultToolkit().
                                                            getMenuShortcutKeyMask()) ) {
         public void actionPerformed( ActionEvent e ) {
            // tell the app to do all the work.  
            app.openSelection();
            }
         };
      
      // Backed by the Action, so enabling or disabling importAction through getImportAction also
      // enables or disables this item.
      importMenuItem = new JMenuItem(importAction);
      
      // the menu item is shown without an icon.
      importMenuItem.setIcon(null);
      
      add(importMenuItem);
      
      // mrj.version is only defined by the Mac Java runtime, so its absence means another
      // platform, where this menu has to supply Quit itself.
      if (System.getProperty("mrj.version") == null) {
         // we're not on a mac.  add the Quit menu item.
         addSeparator();
         
         quitMenuItem = new JMenuItem(ShoppingList.getLocalizedString("quitItem"));
         quitMenuItem.setAccelerator(KeyStroke.getKeyStroke('Q', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
         quitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
               getApp(AppMenu.this).getFrame().exitApplication();
               }
            } );
         
         add(quitMenuItem);
         }
      }
   
   /**
    * Returns the same Action the Import item is built from; changes to it show on that item.
    */
   public Action getImportAction() {
      return importAction;
      }
   
   /** Allow access to the menu's BrowserPanel.
     */
   static BrowserPanel getApp(AppMenu menu) {
      return menu.app;
      }
   }
