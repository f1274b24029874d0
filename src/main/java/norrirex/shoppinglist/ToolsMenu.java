/*
 * Builds a menu of seven actions, each forwarding its click to the same panel: five move through
 * pages (home, back, forward, stop, reload) and two handle favorites. The actions are kept in
 * fields and handed out by getters. Other Swing components built from them therefore share their
 * enabled state and text with these menu items. The menu items leave out the icon, while the
 * actions keep it.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** The browser's Tools menu: page navigation and the favorites.
  */
public class ToolsMenu extends JMenu {

   private Action homeAction;
   private Action backAction;
   private Action forwardAction;
   private Action stopAction;
   private Action refreshAction;
   private Action addFavoriteAction;
   private Action editFavoritesAction;

   /** The panel that this menu works on.
     */
   private BrowserPanel app;

   public ToolsMenu(String name, BrowserPanel app) {
      super(name);

      // Set before the actions are made. The anonymous actions read this field only when clicked,
      // and it is never reassigned, so every click reaches the panel given here.
      this.app = app;

      // Each action passes the same localized string as its name and as its third argument, along
      // with an icon loaded from a file of the given name.
      homeAction = new MenuAction(ShoppingList.getLocalizedString("homeButtonText"), UiUtil.loadIcon("home.png"),
                                  ShoppingList.getLocalizedString("homeButtonText")) {
         public void actionPerformed(ActionEvent e) {
            ToolsMenu.this.app.goHome();
            }
         };
      backAction = new MenuAction(ShoppingList.getLocalizedString("backButtonText"), UiUtil.loadIcon("back.png"),
                                  ShoppingList.getLocalizedString("backButtonText")) {
         public void actionPerformed(ActionEvent e) {
            ToolsMenu.this.app.goBack();
            }
         };
      forwardAction = new MenuAction(ShoppingList.getLocalizedString("forwardButtonText"), UiUtil.loadIcon("forward.png"),
                                     ShoppingList.getLocalizedString("forwardButtonText")) {
         public void actionPerformed(ActionEvent e) {
            ToolsMenu.this.app.goForward();
            }
         };
      stopAction = new MenuAction(ShoppingList.getLocalizedString("stopButtonText"), UiUtil.loadIcon("stop.png"),
                                  ShoppingList.getLocalizedString("stopButtonText")) {
         public void actionPerformed(ActionEvent e) {
            ToolsMenu.this.app.stopLoading();
            }
         };
      refreshAction = new MenuAction(ShoppingList.getLocalizedString("refreshButtonText"), UiUtil.loadIcon("refresh.png"),
                                     ShoppingList.getLocalizedString("refreshButtonText")) {
         public void actionPerformed(ActionEvent e) {
            ToolsMenu.this.app.reloadPage();
            }
         };
      addFavoriteAction = new MenuAction(ShoppingList.getLocalizedString("addToFavoriteButtonText"), UiUtil.loadIcon("love.png"),
                                         ShoppingList.getLocalizedString("addToFavoriteButtonText")) {
         public void actionPerformed(ActionEvent e) {
            ToolsMenu.this.app.addFavorite();
            }
         };
      editFavoritesAction = new MenuAction(ShoppingList.getLocalizedString("editFavoriteButtonText"), UiUtil.loadIcon("edit.png"),
                                           ShoppingList.getLocalizedString("editFavoriteButtonText")) {
         public void actionPerformed(ActionEvent e) {
            ToolsMenu.this.app.editFavorites();
            }
         };

      // The order here is the order of the menu: navigation first, then a separator, then the two
      // favorites entries.
      addItem(homeAction);
      addItem(backAction);
      addItem(forwardAction);
      addItem(stopAction);
      addItem(refreshAction);
      addSeparator();
      addItem(addFavoriteAction);
      addItem(editFavoritesAction);
      }

   /** Adds a menu item for the action, shown without an icon.
     */
   private void addItem(Action action) {
      // The item takes its text, icon and enabled state from the action. Clearing the icon
      // afterwards removes it from this item only, so the action itself still has its icon.
      JMenuItem item = new JMenuItem(action);
      item.setIcon(null);
      add(item);
      }

   /**
    * Returns the same action object the menu item uses, so disabling it through this getter also
    * disables the menu item.
    */
   public Action getHomeAction() {
      return homeAction;
      }

   public Action getBackAction() {
      return backAction;
      }

   public Action getForwardAction() {
      return forwardAction;
      }

   public Action getStopAction() {
      return stopAction;
      }

   public Action getRefreshAction() {
      return refreshAction;
      }

   public Action getAddFavoriteAction() {
      return addFavoriteAction;
      }

   public Action getEditFavoritesAction() {
      return editFavoritesAction;
      }
   }
