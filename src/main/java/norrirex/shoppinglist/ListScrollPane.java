/*
 * One scroll pane that shows either a list view of the document or an editor for a single sublist.
 * openSublist and closeSublist swap the viewport, the main frame's menu bar and its modal-edit
 * state together. inSublist records which view is showing, so refreshActive, performAction,
 * showHelp and confirmExit act on that view. Each view has its own menu bar, built once at
 * construction. Callbacks registered through addListener receive a sublist from notifyListeners.
 */
package norrirex.shoppinglist;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class ListScrollPane extends JScrollPane {
  
  private SublistEditorPanel listView;
  private SublistEditPanel sublistView;
  private SublistMenu fileMenu;
  private SubListMenu toolsMenu;
  private JMenuBar listMenuBar = new JMenuBar();
  private JMenuBar sublistMenuBar = new JMenuBar();
  private boolean inSublist = false;
  private MainTabbedPane mainFrame;
  protected Vector listeners = new Vector();
  private HelpMenu listHelp;
  private HelpMenu sublistHelp;

  public ListScrollPane(MainTabbedPane mainFrame, Category3 document) {
    this.mainFrame = mainFrame;
    this.listHelp = mainFrame.createHelpMenu("sublists.html");
    this.sublistHelp = mainFrame.createHelpMenu("sublistEditor.html");
    // Neither scroll bar is ever shown, whatever the view's size.
    this.setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
    this.setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_NEVER);
    // createViews must come before buildMenus, which passes listView and sublistView to the menus
    // and would otherwise pass null.
    this.createViews(document);
    this.buildMenus();
    this.listView.setButtonsEnabled(false);
  }

  /**
   * Edit and window menus are created separately for each bar, because a Swing component can have
   * only one parent.
   */
  private void buildMenus() {
    this.fileMenu = new SublistMenu(ShoppingList.getLocalizedString("fileMenu"), this.listView);
    this.listMenuBar.add(this.fileMenu);
    this.listMenuBar.add(this.mainFrame.createEditMenu());
    this.toolsMenu = new SubListMenu(ShoppingList.getLocalizedString("toolsMenu"), this.listView);
    this.listMenuBar.add(this.toolsMenu);
    this.listMenuBar.add(this.mainFrame.createWindowMenu());
    this.listMenuBar.add(this.listHelp);
    this.sublistMenuBar.add(new SublistFileMenu(ShoppingList.getLocalizedString("fileMenu"), this.sublistView));
    this.sublistMenuBar.add(this.mainFrame.createEditMenu());
    this.sublistMenuBar.add(new ItemMenu(ShoppingList.getLocalizedString("toolsMenu"), this.sublistView));
    this.sublistMenuBar.add(this.mainFrame.createWindowMenu());
    this.sublistMenuBar.add(this.sublistHelp);
  }

  public JMenuBar getListMenuBar() {
    return this.listMenuBar;
  }

  private void createViews(Category3 document) {
    this.listView = new SublistEditorPanel(this, document);
    this.sublistView = new SublistEditPanel(this);
    this.setViewportView(this.listView);
  }

  /**
   * Forwards the same three flags to the list bar's file and tools menus; the sublist bar is left
   * unchanged.
   */
  protected void setMenuState(boolean first, boolean second, boolean third) {
    this.fileMenu.setEditingState(first, second, third);
    this.toolsMenu.updateEnabled(first, second, third);
  }

  public void refreshActive() {
    if (this.inSublist) {
      this.sublistView.refreshView();
    } else {
      this.listView.refreshIfChanged();
    }

  }

  public void performAction() {
    if (this.inSublist) {
      this.sublistView.reload2();
    } else {
      this.listView.refreshDetails();
    }

  }

  public void setDocument(Category3 document) {
    this.listView.setRecipe(document);
  }

  /**
   * Returns whatever importRecipe on the list view reports.
   */
  public boolean ownsDocument(Category3 document) {
    return this.listView.importRecipe(document);
  }

  /**
   * Switches to the sublist editor; the menu bar, modal edit and viewport changes here are undone
   * in the same order by closeSublist.
   */
  public void openSublist(Recipe sublist) {
    this.inSublist = true;
    this.mainFrame.setMenuBar(this.sublistMenuBar);
    this.mainFrame.beginModalEdit();
    this.setViewportView(this.sublistView);
    this.sublistView.editItem(sublist);
    this.requestFocus();
  }

  /**
   * Selects the sublist in the list view before switching back; refreshActive then refreshes the
   * list view because inSublist is already false.
   */
  public void closeSublist(Recipe sublist) {
    this.listView.selectSublist(sublist);
    this.inSublist = false;
    this.mainFrame.setMenuBar(this.listMenuBar);
    this.mainFrame.endModalEdit();
    this.setViewportView(this.listView);
    this.refreshActive();
    this.requestFocus();
  }

  /**
   * Asks only while a sublist is open. showConfirmDialog returns 0 for yes, 1 for no, 2 for cancel
   * and -1 when the dialog is closed. Cancel or close stops the exit, yes calls toggleViewMode,
   * and no discards the edits.
   */
  public boolean confirmExit() {
    if (this.inSublist) {
      int answer = JOptionPane.showConfirmDialog(this, ShoppingList.getLocalizedString("saveSublistBeforeQuitMss"));
      if (answer == 2 || answer == -1) {
        return false;
      }

      if (answer == 0) {
        this.sublistView.toggleViewMode();
      } else {
        this.sublistView.discardChanges();
      }
    }

    return true;
  }

  public MainTabbedPane getMainFrame() {
    return this.mainFrame;
  }

  protected void runMainAction() {
    this.mainFrame.markShoppingListDirty();
  }

  protected void showHelp() {
    if (this.inSublist) {
      this.sublistHelp.showHelp();
    } else {
      this.listHelp.showHelp();
    }

  }

  /**
   * Callbacks run in the order they were added, on the calling thread; one added twice runs twice.
   */
  protected void notifyListeners(Recipe sublist) {
    Enumeration elements = this.listeners.elements();

    while(elements.hasMoreElements()) {
      Callback listener = (Callback)elements.nextElement();
      listener.handle(sublist);
    }

  }

  public void addListener(Callback listener) {
    this.listeners.add(listener);
  }
}
