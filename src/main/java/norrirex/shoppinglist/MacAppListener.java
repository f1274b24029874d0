package norrirex.shoppinglist;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;
import com.apple.eio.FileManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Handles the Mac OS application events (about, open file, preferences, quit)
  * and forwards them to the main frame.
  */
public class MacAppListener implements ApplicationListener {
   
   MainTabbedPane frame;
   
   Application app;
   
   RecipeImporter3 importer;
   
   public MacAppListener(MainTabbedPane frame) {
      this.frame = frame;
      importer = new RecipeImporter3(frame, null);
      
      // Registering here means that constructing this object is enough to receive application
      // events. Enabling Preferences is what makes handlePreferences reachable.
      app = Application.getApplication();
      app.addApplicationListener(this);
      app.setEnabledPreferencesMenu(true);
      }
   
   /** Calls frame.showExtraWindow() later on the event thread. */
   public void handleAbout(ApplicationEvent ae) {
      // Apple events may arrive off the Swing event thread, so the UI work is deferred with
      // invokeLater, while setHandled runs right away, before the window appears.
      SwingUtilities.invokeLater( new Runnable() {
         public void run() {
            frame.showExtraWindow();
            }
         } );
      ae.setHandled(true);
      }
   
   /** Ignored. */
   public void handleOpenApplication(ApplicationEvent ae) {
      }
   
   /** Opens the given file later on the event thread. */
   public void handleOpenFile(ApplicationEvent ae) {
      // The filename is read now, while the event is current, and captured for the deferred open.
      final String filename = ae.getFilename();
      SwingUtilities.invokeLater( new Runnable() {
         public void run() {
            openFile(filename);
            }
         } );
      ae.setHandled(true);
      }
   
   /** Opens a shopping list, a cookbook or imports a single recipe, depending on the file's extension. */
   public void openFile(String filename) {
      // Dispatch is by extension and is case-sensitive: "list.SNC" is not taken as a shopping list
      // and falls through to the recipe import below.
      if (filename.endsWith(".snc")) {
         // open the shopping list.
         if (frame.isLocked()) {
            JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("openShoppingListFailDuringEditWarning"));
            }
         else {
            frame.getShoppingListPanel().openFile(new File(filename));
            }
         }
      else if (filename.endsWith(".scb")) {
         // open the cookbook.
         if (frame.isLocked()) {
            JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("cannotOpenCookbookDuringEditWarning"));
            }
         else {
            File cookbookFile = new File(filename);
                    
            // if it's in the app-managed cookbook directory, we open it by name.
            // if it's anywhere else, we open it by file.
            if (cookbookFile.getParentFile().equals(new File(System.getProperty("user.dir"), Cookbook.folderName2))) {
               // Strips the extension: "Soups.scb" gives "Soups".
               String cookbookName = cookbookFile.getName().substring(0, cookbookFile.getName().length() - ".scb".length());
               frame.getRecipePanel().getBookView().openCookbook(cookbookName);
               }
            else {
               frame.selectTab(3);
               frame.getRecipePanel().getBookView().loadCookbookFile(cookbookFile); 
               }
            }
         }
      else {
         // open a single recipe and prompt the user to import it.
         boolean cookbookIsLocked = frame.getRecipePanel().getBookView().getCookbook().isLocked();
         
         if (frame.isLocked()) {
            JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("importRecipeFailDuringEditWarning"));
            }
         else if (cookbookIsLocked) {
            JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("cannotImportIntoLockedCookbookWarning"));
            }
         else {
            try {
               importer.importUrl((new File(filename)).toURL());
               }
            catch (MalformedURLException e) {
               }
            }
         }
      }
   
   /** Calls frame.performEdit(0) later on the event thread. */
   public void handlePreferences(ApplicationEvent ae) {
      SwingUtilities.invokeLater( new Runnable() {
         public void run() {
            frame.performEdit(0);
            }
         } );
      ae.setHandled(true);
      }
   
   /** Ignored. */
   public void handlePrintFile(ApplicationEvent ae) {
      }
   
   /** Calls frame.exitApplication() later on the event thread. */
   public void handleQuit(ApplicationEvent ae) {
      // the event is left unhandled; the frame decides whether to exit.
      SwingUtilities.invokeLater( new Runnable() {
         public void run() {
            frame.exitApplication();
            }
         } );
      // False tells the Mac runtime not to end the process itself, so the app quits only if
      // exitApplication exits.
      ae.setHandled(false);
      }
   
   /** Ignored. */
   public void handleReOpenApplication(ApplicationEvent ae) {
      }
   
   /** Opens a URL, for callers that don't know anything about com.apple.*. */
   public static void openUrl(String urlString) throws IOException {
      FileManager.openURL(urlString);
      }
   
   }
