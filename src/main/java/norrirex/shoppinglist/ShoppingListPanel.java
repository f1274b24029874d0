/*
 * Controls the editing of a shopping-list template shown in a ListEditorPanel. It creates one set
 * of actions that the toolbar, the tools and file menus and the popup menu all share, so enabling
 * an action updates every control bound to it. Each structural edit stops cell editing, changes
 * the UndoableTreeModel inside a beginGroup/endGroup pair so that one undo reverts it, and then
 * calls updateActions. initTreeModel must run before any edit, because treeModel stays null until
 * then. Saving renames temporary files, cancelling restores a kept document, and both notify
 * registered listeners.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ShoppingListPanel implements
    ClipboardOwner, CellEditorListener {
  private ListEditorPanel editor;
  /**
   * Null until initTreeModel runs; the edit methods dereference it without a check, and only
   * updateActions and setLongListMode guard against null.
   */
  private UndoableTreeModel treeModel = null;
  /**
   * Created only by createToolBar, so getToolBar must be called before getSearchText or
   * setSearchText.
   */
  private JTextField searchField;

  /* tool bar and menus */
  private JToolBar toolBar = null;
  private JMenu toolsMenu = null;
  private JMenu fileMenu = null;
  private JPopupMenu popupMenu = null;
  /**
   * Document that cancelEdit passes back to the editor; it is taken in the constructor and again
   * in initTreeModel.
   */
  private Category3 document;
  /**
   * When true, isSafeToClose asks the user whether to save before closing.
   */
  private boolean modified;
  protected JMenuItem longListItem;
  protected JMenuItem editTemplateNameItem;
  
  protected Action insertItemAction;
  protected Action insertGroupAction;
  protected Action sortAction;
  protected Action cutAction;
  protected Action pasteAction;
  protected Action deleteAction;
  protected Action moveUpAction;
  protected Action moveDownAction;                 
  protected Action undoAction;
  protected Action redoAction;
  protected Action quitSaveAction;
  protected Action quitCancelAction;
  protected Action helpAction;
  
  /**
   * clipboard handling
   */
  boolean copiedGroups = false;
  /**
   * Set by cut when the clipboard holds items, while copiedGroups is set when it holds groups. cut
   * clears both before setting one, and paste and lostOwnership clear them, so at most one of the
   * two is true at a time.
   */
  boolean copiedItems = false;
  /**
   * Holds StateChangeListeners; each entry is cast when fireModelChanged walks the list.
   */
  Vector listeners = new Vector();
  /**
   * One event, with this panel as its source, is reused for every notification.
   */
  protected ChangeEvent changeEvent = new ChangeEvent (this);
  private ListTreeView groupTable;
  private ListTreeView itemTable;
  /**
   * While true, setLongListMode changes only the menu label and leaves the model filter as it is.
   */
  boolean suspended = false;

  /**
   * createActions must run before the menus are built, because createMenuItem wraps the action
   * fields. The toolbar and the popup menu are built later, on first request.
   */
  public ShoppingListPanel (ListEditorPanel editor,
      Action helpAction,
      ListTreeView groupTable,
      ListTreeView itemTable) {
    this.editor=editor;
    this.helpAction=helpAction;
    this.groupTable=groupTable;
    this.itemTable=itemTable;
    document = (Category3)editor.getDocument().copyWithCategories();
    modified = false;
    createActions();
    createFileMenu ();
    createToolsMenu ();
  }
  
  /**
   * Rebuilds the editing state for the editor's current document: it takes the cancel document
   * again, clears modified, and wraps the document in a new undoable model whose filter follows
   * extended mode. resetHistory ensures undo cannot reach edits made before this call.
   * TreeTableModelSync is registered on the new model before updateActions sets the undo and redo
   * states.
   */
  protected void initTreeModel() {
    document=(Category3)editor.getDocument().copyWithCategories();
    modified = false;
    treeModel = new UndoableTreeModel
      (editor.getDocument());
    treeModel.setFilterEnabled(editor.isExtendedMode());
    treeModel.resetHistory();
    treeModel.addTreeModelListener
      (new TreeTableModelSync (this));
    updateActions ();
  }
  
  public String getSearchText () {
    return searchField.getText();
  }
  public void setSearchText (String text) {
    searchField.setText(text);
  }

  /**
   * Returns the button so that the caller can adjust it further, as createToolBar does with the
   * help icon.
   */
  private JButton addToolbarButton (Action a,
      String text) {
    JButton button = UiUtil.createActionButton
      (a,text);
    toolBar.add (button);
    return button;
  }
  
  /**
   * Buttons appear in the same order as the menu items, with the search controls between undo/redo
   * and save/cancel. Pressing Enter in the search field is mapped to a ButtonClickAction that is
   * given the search button, whose listener is a ReloadAction.
   */
  private void createToolBar () {
    toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.setBackground
        (ShoppingList.getMenuBarColor());

    addToolbarButton (insertItemAction,
        ShoppingList.getLocalizedString ("insertItemTemplateButtonText"));
    addToolbarButton (insertGroupAction, 
        ShoppingList.getLocalizedString ("insertGroupTemplateButtonText"));
    addToolbarButton (sortAction, 
        ShoppingList.getLocalizedString("sortTemplateButtonText"));
    toolBar.addSeparator();
    addToolbarButton (cutAction,
        ShoppingList.getLocalizedString ("cutTemplateButtonText"));
    addToolbarButton (pasteAction,
        ShoppingList.getLocalizedString ("pasteTemplateButtonText"));
    addToolbarButton (deleteAction,
        ShoppingList.getLocalizedString ("deleteTemplateButtonText"));
    toolBar.addSeparator();
    addToolbarButton (moveUpAction,
        ShoppingList.getLocalizedString ("moveUpTemplateButtonText"));
    addToolbarButton (moveDownAction,
        ShoppingList.getLocalizedString ("moveDownTemplateButtonText"));
    toolBar.addSeparator();
    addToolbarButton (undoAction,
        ShoppingList.getLocalizedString ("undoTemplateButtonText"));
    addToolbarButton (redoAction,
        ShoppingList.getLocalizedString ("redoTemplateButtonText"));
    toolBar.addSeparator();
    toolBar.add (new JLabel(ShoppingList.getLocalizedString ("searchPrompt")));
    searchField = new SearchField (this,"",60);
    toolBar.add (searchField);
    JButton searchButton = UiUtil.createIconTooltipButton
      (UiUtil.loadScaledIcon("search.png", 25),
          null,ShoppingList.getLocalizedString("searchTip"));
    searchButton.addActionListener
        (new ReloadAction (this));
    toolBar.add (searchButton);
    KeyStroke enter = KeyStroke.getKeyStroke
      (KeyEvent.VK_ENTER, 0);
    searchField.getInputMap().put(enter,"search");
    searchField.getActionMap().put
        ("search", new ButtonClickAction(this, searchButton));
    toolBar.addSeparator();
    addToolbarButton (quitSaveAction,
        ShoppingList.getLocalizedString ("quitSaveTemplateButtonText"));
    addToolbarButton (quitCancelAction,
        ShoppingList.getLocalizedString ("quitCancelTemplateButtonText"));     
    toolBar.addSeparator();
    JButton helpButton = addToolbarButton (helpAction,
        ShoppingList.getLocalizedString("helpTemplateButtonText"));
    helpButton.setIcon(UiUtil.loadScaledIcon
        ("help.png", 25));
    // As in ToolbarAction, the mnemonic is set only when the mrj.version system property is unset.
    if (System.getProperty("mrj.version") == null) {
      helpButton.setMnemonic(KeyEvent.VK_H);
    }
  }
  
  public JPopupMenu getPopupMenu () {
    if (popupMenu == null) {
      createPopupMenu();
    }
    return popupMenu;
  }
  
  /**
   * helpAction is not created here; the constructor receives it from the caller.
   */
  private void createActions () {
    insertItemAction = new InsertItemAction (this);
    insertGroupAction = new InsertGroupAction (this); 
    sortAction = new SortItemAction (this);
    cutAction = new CutAction (this);
    pasteAction = new PasteItemAction (this);
    deleteAction = new DeleteItemAction (this);
    moveUpAction = new MoveUpAction (this);
    moveDownAction = new MoveDownAction (this);                 
    undoAction = new UndoAction (this);
    redoAction = new RedoAction (this);
    quitSaveAction = new QuitSaveAction (this);
    quitCancelAction = new QuitCancelAction (this);
  }

  /**
   * Each call makes a new item that shares the action, so its text and enabled state follow the
   * action, but the icon is removed so menus show text only.
   */
  protected JMenuItem createMenuItem (Action a) {
    JMenuItem moi = new JMenuItem (a);
    moi.setIcon (null);
    return moi;
  }

  public JMenu getToolsMenu (){
   if (toolsMenu == null) createToolsMenu();
   return toolsMenu;
  }
  public JMenu getFileMenu (){
    if (fileMenu == null) createFileMenu();
    return fileMenu;
  }

  /**
   * The long-list and template-name entries are plain items with listeners, not actions, so
   * updateActions never enables or disables them.
   */
  private void createToolsMenu () {
    toolsMenu = new JMenu (ShoppingList.getLocalizedString ("toolsMenu"));
    
    //toggle details mode
    longListItem = new JMenuItem (ShoppingList.getLocalizedString ("longListItem"));
    longListItem.addActionListener (new ToggleAction (this));
    toolsMenu.add (longListItem);
    toolsMenu.addSeparator ();
    
    //name
    editTemplateNameItem = new JMenuItem (ShoppingList.getLocalizedString ("editTemplateNameItem"));
    editTemplateNameItem.addActionListener (new TemplateNameAction (this));
    toolsMenu.add (editTemplateNameItem);
    toolsMenu.addSeparator ();
    
    //insert items
    toolsMenu.add (createMenuItem (insertItemAction));
    toolsMenu.add (createMenuItem (insertGroupAction));
    toolsMenu.add (createMenuItem (sortAction));
    toolsMenu.addSeparator ();
        
    //cut paste delete
    toolsMenu.add (createMenuItem (cutAction));
    toolsMenu.add (createMenuItem (pasteAction));
    toolsMenu.add (createMenuItem (deleteAction));
    toolsMenu.addSeparator();
    
    //move up and down
    toolsMenu.add (createMenuItem (moveUpAction));
    toolsMenu.add (createMenuItem (moveDownAction));
    toolsMenu.addSeparator ();
    
    //undo and redo
    toolsMenu.add (createMenuItem (undoAction));
    toolsMenu.add (createMenuItem (redoAction));
  }
  
  private void createFileMenu () {
    fileMenu = new JMenu (ShoppingList.getLocalizedString ("fileMenu"));
    
    //quit
    fileMenu.add (createMenuItem (quitSaveAction));
    fileMenu.add (createMenuItem (quitCancelAction));
  }
  
 /**
  * @param extended whether we display the shopping list in 
  * a detailed or a long fashion
  */
  protected void setLongListMode (boolean extended) {
    // The label names the other mode: with extended true it shows the longListItem text, and with
    // false it shows shortListItem.
    if (treeModel != null && !suspended) treeModel.setFilterEnabled (extended);
    if (extended)
      longListItem.setText (ShoppingList.getLocalizedString ("longListItem"));
    else longListItem.setText (ShoppingList.getLocalizedString ("shortListItem"));
    updateActions ();
  }

  private void createPopupMenu () {
    popupMenu = new JPopupMenu ();
    
    //insert items
    popupMenu.add (createMenuItem (insertItemAction));
    popupMenu.add (createMenuItem (insertGroupAction));
    popupMenu.add (createMenuItem (sortAction));
    popupMenu.addSeparator ();
    
    //cut paste delete
    popupMenu.add (createMenuItem (cutAction));
    popupMenu.add (createMenuItem (pasteAction));
    popupMenu.add (createMenuItem (deleteAction));
    popupMenu.addSeparator();
    
    //move up and down
    popupMenu.add (createMenuItem (moveUpAction));
    popupMenu.add (createMenuItem (moveDownAction));
    popupMenu.addSeparator ();
    
    //undo and redo
    popupMenu.add (createMenuItem (undoAction));
    popupMenu.add (createMenuItem (redoAction));
    popupMenu.addSeparator();    
    
    //save cancel quit
    popupMenu.add (createMenuItem (quitSaveAction));
    popupMenu.add (createMenuItem (quitCancelAction));
  }
  
  protected JToolBar getToolBar () {
    if (toolBar == null) createToolBar();
    return toolBar;
  }

  /***********************************************************
   * main controllers
   ***********************************************************/


  /**
   * @param modified whether the template has been changed 
   * since the last save
   */
  protected void setModified (boolean modified){
    this.modified=modified;
  }

  /**
   * Every edit command calls this first, so that an open cell editor is stopped before the tree
   * structure changes.
   */
  protected void beforeEdit () {
    editor.stopEditing ();
  }
  
  /** 
   * enables the actions according to the selection, the 
   * clipboard state and the undo history
   */
  protected void updateActions () {
    TreeNode nodes[] = editor.getTreeView().getSelectedNodes ();
    if (nodes.length == 0) {
      setEditActionsEnabled (false);
      pasteAction.setEnabled (copiedGroups);
    } else {
      setEditActionsEnabled (true);
      ListTreeView tm;
      if (nodes[0] instanceof GroupNode) tm = groupTable;
      else tm = itemTable;
      int ix0 = tm.indexOf (nodes[0]);
      int ix1 = tm.indexOf (nodes[nodes.length-1]);
      int nr = tm.getRowCount ();
      moveUpAction.setEnabled (ix0 > 0);
      moveDownAction.setEnabled (ix1 < nr - 1);
      if (ix0 == -1 || ix1 == -1){
        moveUpAction.setEnabled (false);
        moveDownAction.setEnabled (false);
      }
    }
    // Items can be pasted only relative to a single selected node, while groups can always be
    // pasted because they go under the root.
    if (nodes.length == 1) {
      pasteAction.setEnabled (copiedItems || copiedGroups);
    } else pasteAction.setEnabled (copiedGroups);
    if (treeModel != null) {
      undoAction.setEnabled (treeModel.undoCount()>0);
      redoAction.setEnabled (treeModel.redoCount()>0);
    }
    // Sorting needs at least two selected nodes.
    sortAction.setEnabled (nodes.length > 1);
  }

  /** 
   * @param en
   * 
   * common to all item actions
   */
  private void setEditActionsEnabled (boolean en) {
    insertItemAction.setEnabled (en);
    cutAction.setEnabled (en);
    deleteAction.setEnabled (en);
    moveUpAction.setEnabled (en);
    moveDownAction.setEnabled (en);
  }
  
  /**
   * An unmodified template closes at once; otherwise the result of confirmSave decides.
   */
  public boolean isSafeToClose (){
    if (modified) return confirmSave (); 
    else return true;
  }

  /** 
   * brings up a dialogue with Save Cancel and Don't save warnings.
   * 
   * @return false if the user cancels or the save fails
   */
  public boolean confirmSave (){
    int answer = JOptionPane.showConfirmDialog
      (null, ShoppingList.getLocalizedString ("saveModTemplateQuestion"),
          ShoppingList.getLocalizedString ("saveModTitle"),
          JOptionPane.YES_NO_CANCEL_OPTION,
          JOptionPane.WARNING_MESSAGE);
    // NO returns true even when the user then declines cancelEdit's own confirmation. Cancel,
    // closing the dialog and any other answer keep the window open.
    switch (answer){
      case JOptionPane.YES_OPTION : return saveFile ();
      case JOptionPane.NO_OPTION : cancelEdit (); return true;
      case JOptionPane.CANCEL_OPTION : return false;
      case JOptionPane.CLOSED_OPTION : return false;
      default: return false;
    }
  }

  /***********************************************************
   * item edition
   ***********************************************************/

  public synchronized void insertItem () {
    beforeEdit ();
    TreeNode[] nodes = editor.getTreeView().getPathNodes ();
    ListItem item = new ListItem (null,"","",false);
    MutableTreeNode reference = (MutableTreeNode) nodes[nodes.length-1];
    if (reference instanceof ListItem) {
      treeModel.insertNodeInto (item, (MutableTreeNode) reference.getParent(),
        treeModel.getIndexOfChild (reference.getParent(), reference)+1
      );
    } else treeModel.insertNodeInto (item, reference, 0);
    editor.getTreeView().startEditing(new TreePath(treeModel.getPathToRoot(item)));
    updateActions ();
  }
  
  /**
   * With no path, the group is appended to the end of the root. An item reference is first
   * replaced by its parent group, and the new group goes after that group; if the reference is
   * neither an item nor a group, the new group becomes its first child.
   */
  public synchronized void insertGroup () {
    beforeEdit ();
    TreeNode[] nodes = editor.getTreeView().getPathNodes ();
    GroupNode grr = new GroupNode (null,"",false);
    if (nodes == null) {
      Category3 root=(Category3)treeModel.getRoot();
      treeModel.insertNodeInto (grr,root, treeModel.getChildCount (root));
    } else {
      MutableTreeNode reference = (MutableTreeNode) nodes[nodes.length-1];
      if (reference instanceof ListItem) reference = 
        (MutableTreeNode) reference.getParent ();
      if (reference instanceof GroupNode) {
        treeModel.insertNodeInto (grr, (MutableTreeNode) reference.getParent(),
         treeModel.getIndexOfChild (reference.getParent(), reference)+1);
      } else treeModel.insertNodeInto (grr, reference, 0);
    }
    editor.getTreeView().startEditing(new TreePath(treeModel.getPathToRoot(grr)));
    updateActions ();
  }

  /**
   * Assumes the selected nodes are siblings of the first one. Example: children [X,C,A,B] with
   * selection C,A,B gives ix0 1. Removal leaves [X], sorting gives A,B,C, and inserting C, then B,
   * then A at index 1 yields [X,A,B,C]. All of this is recorded as one undo group.
   */
  public synchronized void sortItems () {
    beforeEdit ();
    TreeNode[] nodes = editor.getTreeView().getSelectedNodes ();
    treeModel.beginGroup();
    MutableTreeNode parent= (MutableTreeNode)nodes[0].getParent();
    int i, ix0 = treeModel.getIndexOfChild (parent,nodes[0]);
    for (i = 0; i < nodes.length; i++){
      //check collator is in sync
      if (nodes[i] instanceof ListItem){
        ((ListItem)nodes[i]).initCollator();
      } else if (nodes[i] instanceof GroupNode){ 
        ((GroupNode)nodes[i]).initCollator();
      }
    }
    for (i = nodes.length-1; i >= 0; i--) {
      treeModel.removeNodeFromParent ((MutableTreeNode) nodes[i]);
    }
    // Relies on the nodes' natural ordering, using the collators just initialised.
    Arrays.sort(nodes);
    for (i = nodes.length-1; i >= 0; i-- ) {
      treeModel.insertNodeInto ( (MutableTreeNode) nodes[i], parent, ix0);
    }
    treeModel.endGroup();
    editor.getTreeView().selectPaths (toTreePaths(nodes));
    updateActions ();
  }
  

  /**
   * The selection is read before deleteItems removes it. The deletion is its own undo group, and
   * the same node array then goes to the clipboard with this panel as owner, so lostOwnership
   * fires when another owner replaces the contents.
   */
  public synchronized void cut () {
    beforeEdit ();
    copiedItems = false;
    copiedGroups = false;
    Clipboard clipboard =
      Toolkit.getDefaultToolkit().getSystemClipboard();
    TreeNode[] nodes = editor.getTreeView().getSelectedNodes ();
    deleteItems ();
    if (nodes[0] instanceof ListItem) {
      clipboard.setContents (new TreeNodeTransferable (nodes), this);
      copiedItems = true;
    } else {
      clipboard.setContents (new TreeNodeTransferable (nodes), this);
      copiedGroups = true;
    }
    updateActions ();
  }

  /**
   * Reads the clipboard and then replaces it with an empty transferable, so the same nodes cannot
   * be pasted twice. Nodes are inserted in reverse at a fixed index, which keeps their order: P,Q
   * at index 2 becomes Q, then P in front of it. A flavor or I/O failure is printed, and
   * updateActions is then skipped.
   */
  public synchronized void paste () {
    beforeEdit ();
    try {
      TreeNode[] nodes = editor.getTreeView ().getPathNodes ();
      Clipboard clipboard = Toolkit.getDefaultToolkit ()
          .getSystemClipboard ();
      Transferable tr = clipboard.getContents (this);
      // remove contents from clipboard
      clipboard.setContents (new TreeNodeTransferable (new TreeNode[]{}),
          this);
      if (copiedItems) {
        TreeNode[] grunt = (TreeNode[]) tr
          .getTransferData  (TreeNodeTransferable.NODES_FLAVOR);
        MutableTreeNode reference = (MutableTreeNode) nodes[nodes.length - 1];
        int ix = 0;
        // After an item, the items go right after it in its group; after a group reference they go
        // at the start of that group.
        if (reference instanceof ListItem) {
          ix = treeModel.getIndexOfChild (reference.getParent (), reference) + 1;
          reference = (MutableTreeNode) reference.getParent ();
        }
        treeModel.beginGroup ();
        for (int i = grunt.length - 1; i >= 0; i--) {
          treeModel.insertNodeInto ( (MutableTreeNode) grunt[i], reference,
              ix);
        }
        treeModel.endGroup ();
        copiedItems = false;
      }
      if (copiedGroups) {
        TreeNode[] grunt = (TreeNode[]) tr
          .getTransferData (TreeNodeTransferable.NODES_FLAVOR);
        int ix = 0;
        MutableTreeNode root= (MutableTreeNode)treeModel.getRoot();
        // A path longer than one node places the groups after the referenced group (or after the
        // parent group of an item); otherwise they go at the start of the root.
        if (nodes != null && nodes.length > 1){
          MutableTreeNode reference = (MutableTreeNode) nodes[nodes.length - 1];
          if (reference instanceof ListItem) {
            reference = (MutableTreeNode) reference.getParent ();
          }
          ix = treeModel.getIndexOfChild (root, reference) + 1;
        }
        treeModel.beginGroup ();
        for (int i = grunt.length - 1; i >= 0; i--) {
          treeModel.insertNodeInto ( (MutableTreeNode) grunt[i], root, ix);
        }
        treeModel.endGroup ();
        copiedGroups = false;
      }
      updateActions ();
    } catch  (UnsupportedFlavorException e) {
      e.printStackTrace ();
    } catch  (IOException e) {
      e.printStackTrace ();
    }
  }
  
  /**
   * All removals form one undo group, so a multi-node delete is undone in one step.
   */
  public synchronized void deleteItems () {
    beforeEdit ();
    TreeNode[] nodes = editor.getTreeView ().getSelectedNodes ();
    treeModel.beginGroup ();
    for (int i = nodes.length - 1; i >= 0; i--) {
      treeModel.removeNodeFromParent ( (MutableTreeNode) nodes[i]);
    }
    treeModel.endGroup ();
    updateActions ();
  }

  /**
   * Example: children [A,B,C,D] with selection B,C gives ix0 1. Removal leaves [A,D], and
   * inserting C, then B at index 0 gives [B,C,A,D]. When the first selected node is already at the
   * top of its parent, selected items move to the end of the previous group, while groups stay
   * where they are.
   */
  public synchronized void moveUp () {
    beforeEdit ();
    int i;
    TreeNode[] nodes = editor.getTreeView ().getSelectedNodes ();
    MutableTreeNode parent = (MutableTreeNode)nodes[0].getParent();
    int ix0 = treeModel.getIndexOfChild(parent,nodes[0]);
    if (ix0 > 0) {
      treeModel.beginGroup();
      for (i = nodes.length-1; i >= 0; i--){
        treeModel.removeNodeFromParent ((MutableTreeNode) nodes[i]);
      }
      for (i = nodes.length-1; i >= 0; i-- ) {
        treeModel.insertNodeInto ( (MutableTreeNode) nodes[i], parent, ix0-1);
      }
      treeModel.endGroup();
    } else if (nodes[0] instanceof ListItem) {
      int prIx = treeModel.getIndexOfChild (parent.getParent(),parent);
      if (prIx > 0){
        MutableTreeNode pPs = (MutableTreeNode)treeModel.getChild (parent.getParent(), prIx-1);
        // The insert index is taken before removal, which is valid because the target group is a
        // different parent.
        int aIx = treeModel.getChildCount (pPs);
        treeModel.beginGroup();
        for (i = nodes.length-1; i >= 0; i--) {
          treeModel.removeNodeFromParent ((MutableTreeNode) nodes[i]);
        }
        for (i = nodes.length-1; i >= 0; i-- ) {
          treeModel.insertNodeInto ( (MutableTreeNode) nodes[i], pPs, aIx);
        }
        treeModel.endGroup();
      }
    }
    editor.getTreeView().selectPaths (toTreePaths(nodes));
    updateActions ();
  }
  
  /**
   * Each node must still be in the tree for its path to the root to be meaningful.
   */
  private TreePath[] toTreePaths(TreeNode[] nodes) {
    TreePath[] ret = new TreePath[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      ret[i] = new TreePath(treeModel.getPathToRoot(nodes[i]));
    }
    return ret;
  }
  
  /**
   * ix0 is the index of the last selected node. Example: children [A,B,C,D] with selection B,C
   * (n=2) gives ix0 2. Removal leaves [A,D], and both nodes are inserted at 2+1-1=2, giving
   * [A,D,B,C]. Items already at the bottom move to the start of the next group.
   */
  public synchronized void moveDown () {
    beforeEdit ();
    int i;
    TreeNode[] nodes = editor.getTreeView ().getSelectedNodes ();
    MutableTreeNode parent = (MutableTreeNode)nodes[0].getParent();
    int ix0 = treeModel.getIndexOfChild(parent,nodes[nodes.length-1]);
    if (ix0 < treeModel.getChildCount(parent)-1) {
      treeModel.beginGroup();
      for (i = nodes.length-1; i >= 0; i--){
        treeModel.removeNodeFromParent ((MutableTreeNode) nodes[i]);
      }
      for (i = nodes.length-1; i >= 0; i-- ) {
        treeModel.insertNodeInto ( (MutableTreeNode) nodes[i], parent, ix0+1-(nodes.length-1));
      }
      treeModel.endGroup();
    } else if (nodes[0] instanceof ListItem) {
      int prIx = treeModel.getIndexOfChild (parent.getParent(),parent);
      if (prIx < treeModel.getChildCount(parent.getParent())-1){
        MutableTreeNode pPs = (MutableTreeNode)treeModel.getChild (parent.getParent(), prIx+1);
        treeModel.beginGroup();
        for (i = nodes.length-1; i >= 0; i--) {
          treeModel.removeNodeFromParent ((MutableTreeNode) nodes[i]);
        }
        for (i = nodes.length-1; i >= 0; i-- ) {
          treeModel.insertNodeInto ( (MutableTreeNode) nodes[i], pPs, 0);
        }
        treeModel.endGroup();
      }
    }
    editor.getTreeView().selectPaths (toTreePaths(nodes));
    updateActions ();
  }

  /**
   * Selects the nodes that the model's undo returns; the action is disabled when undoCount is
   * zero.
   */
  public void undo () {
    beforeEdit ();
    TreeNode []nodes = treeModel.undo ();
    editor.getTreeView().selectPaths (toTreePaths(nodes));
    updateActions ();
  }

  public void redo () {
    beforeEdit ();
    TreeNode [] nodes = treeModel.redo ();
    editor.getTreeView().selectPaths (toTreePaths(nodes));
    updateActions ();
  }
  
  /***********************************************************
   * file I/O and save management
   ***********************************************************/

  /**
   * @return true if save successful
   * 
   * stops edition, then saves and displays a warning on 
   * errors - the whole file only.
   */
  public synchronized boolean saveFile (){
    beforeEdit ();
    try{
      editor.getTemplate().save();
      boolean allRenamed = true;
      String [] list = NutritionInfo.dataDirectory.
        list(new SaveTempFilter (this));
      for (int i=0;i<list.length;i++){
        File f = new File (NutritionInfo.dataDirectory,
           list[i].substring(0,list[i].length()-4));
        if (f.exists()) f.delete ();
        boolean success = new File(NutritionInfo.dataDirectory,list[i])
                .renameTo(f);
        if (!success){
          allRenamed = false;
          JOptionPane.showMessageDialog
            (null, new JLabel ("<HTML><DIV style=\"width:400px\">"
               +ShoppingList.getLocalizedString
                ("renameTempFileFailed")));
        }
      }
      fireModelChanged ();
      return allRenamed;
    } catch (IOException ioe){
      ioe.printStackTrace();
      JOptionPane.showMessageDialog
        (null, ShoppingList.getLocalizedString
            ("saveTemplateFailedWarning"));
      return false;
    }
  }

  /**
   * Only if the user confirms does this restore the kept document, delete every .tmp file in the
   * data directory and notify listeners; otherwise nothing changes.
   */
  public synchronized void cancelEdit (){
    beforeEdit ();
    if (UiUtil.confirmHtmlMessage
        (editor,ShoppingList.getLocalizedString
          ("cancelEditionWarningMss"))) {
      editor.setDocument(document);
      String [] list = NutritionInfo.dataDirectory.
        list(new CancelTempFilter (this));
      for (int i=0;i<list.length;i++){
        File f = new File (NutritionInfo.dataDirectory,list[i]);
        f.delete();
      }
      fireModelChanged ();
    }
  }
  
  public void addListener (StateChangeListener l) {
    listeners.add (l);
  }
  
  /**
   * Listeners are called in the order they were added, all with the shared changeEvent.
   */
  protected void fireModelChanged () {
    for (Enumeration e = listeners.elements();e.hasMoreElements();) {
      ((StateChangeListener)e.nextElement()).stateChanged(changeEvent);
    }
  }
  
  /**
   * The source must be a DualCellEditor. Both of its values are recorded in the undo history as a
   * change, and nodeChanged then refreshes the views of that node.
   */
  public void editingStopped (ChangeEvent e) {
    DualCellEditor source=(DualCellEditor)e.getSource();
    treeModel.recordChange ((MutableTreeNode)source.getCellEditorValue(),
        (MutableTreeNode)source.getEditorValue ());
    treeModel.nodeChanged ((MutableTreeNode)source.getCellEditorValue());
  }
  /**
   * A cancelled edit records nothing, so it leaves no undo entry.
   */
  public void editingCanceled (ChangeEvent e) {
  }

  /**
   * Once another owner takes the clipboard, the cut nodes can no longer be pasted, so both flags
   * are cleared and paste is re-evaluated.
   */
  public void lostOwnership (Clipboard clipboard, Transferable contents) {
    copiedItems = false;
    copiedGroups = false;
    updateActions();
  }

  /**
   * These package-level static accessors expose the panel's private fields to other classes in the
   * package.
   */
  static ListEditorPanel getEditor (ShoppingListPanel panel) {
    return panel.editor;
  }

  static ListTreeView getGroupTable (ShoppingListPanel panel) {
    return panel.groupTable;
  }

  static ListTreeView getItemTable (ShoppingListPanel panel) {
    return panel.itemTable;
  }

  static UndoableTreeModel getTreeModel (ShoppingListPanel panel) {
    return panel.treeModel;
  }
}
