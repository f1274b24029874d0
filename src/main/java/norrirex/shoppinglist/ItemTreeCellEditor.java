package norrirex.shoppinglist;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;

/**
 * Tree cell editor that edits a node's NameValuePair in an ItemPanel.
 */
public class ItemTreeCellEditor
    implements TreeCellEditor
{
  protected Vector listeners;

  private ItemPanel itemPanel;

  private ChangeEvent changeEvent;

  private JTree tree;

  private Object editingNode;

  public ItemTreeCellEditor(ItemPanel itemPanel)
  {
    super();
    this.itemPanel = itemPanel;
    listeners = new Vector();
    changeEvent = new ChangeEvent(this);
  }

  /** Prepare the ItemPanel to be shown and editable.
   */
  public Component getTreeCellEditorComponent
    (JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf,
     int row)
  {
    // The node is kept so that getCellEditorValue() writes the panel's contents back into this
    // same node.
    editingNode = value; 
    
    this.tree = tree;

    // The value must be a DefaultMutableTreeNode whose user object is a NameValuePair, or the
    // casts throw ClassCastException.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
    NameValuePair nameValuePair = (NameValuePair)node.getUserObject();
    itemPanel.setPair(nameValuePair);
    itemPanel.setSelectedState(true);
    return itemPanel;
  }

  /**
   *Part of TreeCellEditor implementation.
   */
  public void addCellEditorListener(CellEditorListener listener)
  {
    listeners.addElement(listener);
  }

  /**
   *Part of TreeCellEditor implementation.
   */
  public void removeCellEditorListener(CellEditorListener listener)
  {
    listeners.remove(listener);
  }

  /**
   *Part of TreeCellEditor implementation.
   */
  public void cancelCellEditing()
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements(); )
      ( (CellEditorListener) e.nextElement()).editingCanceled(changeEvent);
  }

  /**
   *Part of TreeCellEditor implementation.
   */
  public Object getCellEditorValue()
  {
    // This has a side effect: it copies the panel's fields into the node's NameValuePair. It
    // returns the node, not the pair. It needs a prior getTreeCellEditorComponent call, otherwise
    // editingNode is null.
    Object userObject = ((DefaultMutableTreeNode)editingNode).getUserObject();
    if (userObject instanceof NameValuePair)
    {
      NameValuePair nameValue = (NameValuePair) userObject;
      itemPanel.storeItem(nameValue);
    }
    return editingNode;
  }

  /**
   * A single left-click is needed to edit a cell.
   *Part of TreeCellEditor implementation.
   */
  public boolean isCellEditable(EventObject event)
  {
    if (event instanceof MouseEvent)
    {
      MouseEvent mouseEvent = (MouseEvent) event;
      // Editing starts only on a single click with exactly the left-button modifier. Shift- or
      // Ctrl-clicks, double clicks and key events never start editing.
      if (mouseEvent.getClickCount() == 1 &&
	  mouseEvent.getModifiers() == MouseEvent.BUTTON1_MASK)
	return true;
    }
    return false;
  }

  /**
   *Part of TreeCellEditor implementation.
   */
  public boolean shouldSelectCell(EventObject event)
  {
    return true;
  }

  /**
   *Part of TreeCellEditor implementation.
   */
  public boolean stopCellEditing()
  {
    // Editing can always stop; no value is ever rejected.
    for (Enumeration e = listeners.elements(); e.hasMoreElements(); )
      ( (CellEditorListener) e.nextElement()).editingStopped(changeEvent);
    return true;
  }
}
