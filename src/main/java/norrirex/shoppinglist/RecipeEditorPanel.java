/*
 * Abstract base for recipe editor panels that builds a shared set of Swing actions and the popup
 * menu, toolbar and key bindings that use them. createPopupMenu creates each action, whose handler
 * calls one of the abstract edit methods a subclass supplies, so it must run before createToolBar,
 * bindShortcuts or the getters, which all read the action fields. refresh calls
 * updateActionStates, which asks the subclass for its edit state and relink permission and enables
 * or disables the actions; every menu item and key binding holding an action sees that change.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public abstract class RecipeEditorPanel extends JPanel
    implements Refreshable
{

  /**
   * Both stay null until createToolBar and createPopupMenu run.
   */
  protected JToolBar toolBar = null;
  protected JPopupMenu popupMenu = null;

  // actions
  protected Action
    addSeparatorAction, addItemAction, removeItemAction, moveUpAction, moveDownAction,
    viewModeAction, discardChangesAction, relinkItemAction;

  private JMenuItem
    addSeparatorMenuItem, addItemMenuItem, removeItemMenuItem,
    moveUpMenuItem, moveDownMenuItem, viewModeMenuItem, discardChangesMenuItem, relinkMenuItem;

  protected Recipe itemModel;

  /**
   * creates popup menu
   */
  protected void createPopupMenu()
  {
    // Each call makes a new menu and new action objects, replacing the fields; components made
    // from earlier actions keep the old ones.
    popupMenu = new JPopupMenu();
    // The keystroke pairs the platform menu-shortcut modifier (Ctrl, or Command on macOS) with T;
    // the actions below follow the same pattern with their own keys.
    addSeparatorAction = new MenuAction( ShoppingList.getLocalizedString( "addSeparatorItem" ), UiUtil.loadIcon( "addSeparator.png" ),
        ShoppingList.getLocalizedString( "addSeparatorTip" ),
        KeyStroke.getKeyStroke( KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ), KeyEvent.VK_T )
    {
      public void actionPerformed( ActionEvent evt )
      {
        addSeparator();
      }
    };
    addSeparatorMenuItem = new JMenuItem( addSeparatorAction );
    // Clearing the icon affects only this menu item, so the menu shows text while the action keeps
    // its icon for other components built from it.
    addSeparatorMenuItem.setIcon( null );
    popupMenu.add( addSeparatorMenuItem );
    addItemAction = new MenuAction( ShoppingList.getLocalizedString( "addRecipeItemItem" ), UiUtil.loadIcon( "addItem.png" ),
        ShoppingList.getLocalizedString( "addRecipeItemTip" ),
        KeyStroke.getKeyStroke( KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ), KeyEvent.VK_I )
    {
      public void actionPerformed( ActionEvent evt )
      {
        addItem();
      }
    };
    addItemMenuItem = new JMenuItem( addItemAction );
    addItemMenuItem.setIcon( null );
    popupMenu.add( addItemMenuItem );
    // Keystroke and last key code differ here (Backspace and R), as they do for move up and move
    // down; add separator, add item and relink use one key for both.
    removeItemAction = new MenuAction( ShoppingList.getLocalizedString( "removeRecipeItemItem" ), UiUtil.loadIcon( "delete.png" ),
        ShoppingList.getLocalizedString( "removeRecipeItemTip" ),
        KeyStroke.getKeyStroke( KeyEvent.VK_BACK_SPACE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ), KeyEvent.VK_R )
    {
      public void actionPerformed( ActionEvent evt )
      {
        removeItem();
      }
    };
    removeItemMenuItem = new JMenuItem( removeItemAction );
    removeItemMenuItem.setIcon( null );
    popupMenu.add( removeItemMenuItem );
    relinkItemAction = new MenuAction( ShoppingList.getLocalizedString( "relinkRecipeItemItem" ), UiUtil.loadIcon( "relink.png" ),
        ShoppingList.getLocalizedString( "relinkRecipeItemTip" ),
        KeyStroke.getKeyStroke( KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ), KeyEvent.VK_L )
    {
      public void actionPerformed( ActionEvent evt )
      {
        relinkItem();
      }
    };
    relinkMenuItem = new JMenuItem( relinkItemAction );
    relinkMenuItem.setIcon( null );
    popupMenu.add( relinkMenuItem );
    // Separators split the menu into editing, reordering, and view-mode or discard groups.
    popupMenu.addSeparator();
    moveUpAction = new MenuAction( ShoppingList.getLocalizedString( "moveRecipeItemUpItem" ), UiUtil.loadIcon( "up.png" ),
        ShoppingList.getLocalizedString( "moveRecipeItemUpTip" ),
        KeyStroke.getKeyStroke( KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ), KeyEvent.VK_U )
    {
      public void actionPerformed( ActionEvent evt )
      {
        moveUp();
      }
    };
    moveUpMenuItem = new JMenuItem( moveUpAction );
    moveUpMenuItem.setIcon( null );
    popupMenu.add( moveUpMenuItem );
    moveDownAction = new MenuAction( ShoppingList.getLocalizedString( "moveRecipeItemDownItem" ), UiUtil.loadIcon( "down.png" ),
        ShoppingList.getLocalizedString( "moveRecipeItemDownTip" ),
        KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ), KeyEvent.VK_D )
    {
      public void actionPerformed( ActionEvent evt )
      {
        moveDown();
      }
    };
    moveDownMenuItem = new JMenuItem( moveDownAction );
    moveDownMenuItem.setIcon( null );
    popupMenu.add( moveDownMenuItem );
    popupMenu.addSeparator();
    // This action and discard get no keystroke, only a single key code, and bindShortcuts binds
    // neither.
    viewModeAction = new MenuAction( ShoppingList.getLocalizedString( "saveQuitEditRecipeItem" ), UiUtil.loadIcon( "view.png" ),
        ShoppingList.getLocalizedString( "saveQuitEditRecipeTip" ), KeyEvent.VK_K )
    {
      public void actionPerformed( ActionEvent evt )
      {
        toggleViewMode();
      }
    };
    viewModeMenuItem = new JMenuItem( viewModeAction );
    viewModeMenuItem.setIcon( null );
    popupMenu.add( viewModeMenuItem );
    discardChangesAction = new MenuAction( ShoppingList.getLocalizedString( "revertToSavedQuitEditRecipeItem" ),
        UiUtil.loadIcon( "discardChanges.png" ), ShoppingList.getLocalizedString( "revertToSavedQuitEditRecipeTip" ), KeyEvent.VK_C )
    {
      public void actionPerformed( ActionEvent evt )
      {
        discardChanges();
      }
    };
    discardChangesMenuItem = new JMenuItem( discardChangesAction );
    discardChangesMenuItem.setIcon( null );
    popupMenu.add( discardChangesMenuItem );
  }

  /**
   * binds given component to shortcuts
   */
  protected void bindShortcuts( JComponent component )
  {
    // remove
    KeyStroke removeKS = KeyStroke.getKeyStroke( KeyEvent.VK_BACK_SPACE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the keystroke fire while focus is anywhere inside
    // component. The action fields are read at this moment, so createPopupMenu must run first;
    // only remove, move up and move down get bindings here.
    component.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( removeKS, "removeItem" );
    // Because the map holds the same action the menu uses, disabling it in updateActionStates also
    // stops this shortcut.
    component.getActionMap().put( "removeItem", removeItemAction );
    // up
    KeyStroke upKS = KeyStroke.getKeyStroke( KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
    component.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( upKS, "moveUp" );
    component.getActionMap().put( "moveUp", moveUpAction );
    // down
    KeyStroke downKS = KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
    component.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( downKS, "moveDown" );
    component.getActionMap().put( "moveDown", moveDownAction );
  }
  
  protected void createToolBar()
  {
    this.toolBar = new JToolBar();
    // Fixed in place and painted in the menu bar color; buttons follow the popup menu's order and
    // groups, with help appended after a last separator.
    toolBar.setFloatable( false );
    toolBar.setBackground( ShoppingList.getMenuBarColor() );
    
    // Reads addSeparatorAction and the other action fields, which are null unless createPopupMenu
    // has run.
    JButton addSeparatorButton = UiUtil.createActionButton( addSeparatorAction, ShoppingList.getLocalizedString( "addSeparatorRecipeButtonText" ) );
    toolBar.add( addSeparatorButton );
    
    JButton addItemButton = UiUtil.createActionButton( addItemAction, ShoppingList.getLocalizedString( "addItemRecipeButtonText" ) );
    toolBar.add( addItemButton );
    
    JButton removeItemButton = UiUtil.createActionButton( removeItemAction, ShoppingList.getLocalizedString( "removeItemRecipeButtonText" ) );
    toolBar.add( removeItemButton );
    
    JButton relinkItemButton = UiUtil.createActionButton( relinkItemAction, ShoppingList.getLocalizedString( "relinkItemRecipeButtonText" ) );
    toolBar.add( relinkItemButton );
    
    JButton moveUpButton = UiUtil.createActionButton( moveUpAction, ShoppingList.getLocalizedString( "moveUpRecipeButtonText" ) );
    toolBar.add( moveUpButton );
    
    JButton moveDownButton = UiUtil.createActionButton( moveDownAction, ShoppingList.getLocalizedString( "moveDownRecipeButtonText" ) );
    toolBar.add( moveDownButton );
    
    toolBar.addSeparator();
    
    JButton viewModeButton = UiUtil.createActionButton( viewModeAction, ShoppingList.getLocalizedString( "viewModeRecipeButtonText" ) );
    toolBar.add( viewModeButton );
    
    JButton discardChangesButton = UiUtil.createActionButton( discardChangesAction, ShoppingList.getLocalizedString( "discardChangesRecipeButtonText" ) );
    toolBar.add( discardChangesButton );
    
    toolBar.addSeparator();
    
    JButton helpButton = UiUtil.createIconTooltipMnemonicButton( UiUtil.loadIcon( "help.png" ),
        ShoppingList.getLocalizedString( "helpRecipeButtonText" ),
        ShoppingList.getLocalizedString( "helpRecipeTip" ), KeyEvent.VK_H );
    // Help is wired with a plain listener, not an action, so updateActionStates never changes
    // whether it is enabled.
    helpButton.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent event )
      {
        showHelp();
      }    
    } );
    toolBar.add( helpButton );
  }
  
  /**
   * updateActionStates acts on the values 0 through 4; any other value skips the switch, leaving
   * remove, move up and move down as they were.
   */
  protected abstract int getEditState();
  
  protected abstract boolean isRelinkAllowed();
  
  protected void updateActionStates()
  {
    int editState = getEditState();
    // Example: state 2 first enables remove, up and down, then turns up off, leaving remove and
    // down active; state 0 turns all three off and state 3 leaves all on.
    switch ( editState ) {
    case 0:
      setEditActionsEnabled( false );
      break;
    case 1:
      setEditActionsEnabled( true );
      moveUpAction.setEnabled( false );
      moveDownAction.setEnabled( false );
      break;
    case 2:
      setEditActionsEnabled( true );
      moveUpAction.setEnabled( false );
      break;
    case 3:
      setEditActionsEnabled( true );
      break;
    case 4:
      setEditActionsEnabled( true );
      moveDownAction.setEnabled( false );
      break;
    }
    // add separator can always be selected
    addSeparatorAction.setEnabled( true );
    // Re-read on every refresh, so relink follows the subclass's answer regardless of edit state.
    relinkItemAction.setEnabled( isRelinkAllowed() );
  }
  
  /**
   * Covers only remove, move up and move down; add item, view mode and discard are never toggled
   * by the state logic here.
   */
  protected void setEditActionsEnabled( boolean enabled )
  {
    removeItemAction.setEnabled( enabled );
    moveUpAction.setEnabled( enabled );
    moveDownAction.setEnabled( enabled );
  }
    
  /**
   * These accessors return null before createPopupMenu has built the actions.
   */
  protected Action getViewModeAction()
  {
    return viewModeAction;
  }

  protected Action getDiscardChangesAction()
  {
    return discardChangesAction;
  }
  
  protected Action getAddSeparatorAction()
  {
    return addSeparatorAction;
  }

  protected Action getAddItemAction()
  {
    return addItemAction;
  }
  
  protected Action getRemoveItemAction()
  {
    return removeItemAction;
  }
  
  protected Action getMoveUpAction()
  {
    return moveUpAction;
  }
  
  protected Action getMoveDownAction()
  {
    return moveDownAction;
  }
  
  protected Action getRelinkItemAction()
  {
    return relinkItemAction;
  }

  public void refresh()
  {
    // Recomputes enabled states from the current edit state and relink permission.
    updateActionStates();
  }
  
  /**
   * The first eight are called by their actions' actionPerformed and showHelp by the toolbar help
   * button; nothing in this class calls reload or quit.
   */
  public abstract void addSeparator();
  public abstract void addItem();
  public abstract void removeItem();
  public abstract void relinkItem();
  public abstract void moveUp();
  public abstract void moveDown();
  public abstract void toggleViewMode();
  public abstract void discardChanges();
  public abstract void reload();
  public abstract void quit();
  public abstract void showHelp();
}
