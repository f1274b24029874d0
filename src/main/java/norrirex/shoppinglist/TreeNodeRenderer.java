/*
 * Paints JTree nodes by filling shared components and returning them. StringBuffer user objects
 * appear in an AutoSizeTextArea, ShoppingListItem objects in an InventoryListener component, and
 * any other value in a new label. An item that reports itself missing goes to the second
 * InventoryListener when one was given. Indentation comes from the node's depth and the
 * BasicTreeUI child indents and is passed to the component as an offset.
 */
package norrirex.shoppinglist;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class TreeNodeRenderer implements TreeCellRenderer{
private InventoryListener rightRenderer;
/**
 * Optional component for missing items; it stays null with the two-argument constructor, and then
 * missing items use rightRenderer.
 */
private InventoryListener rightRenderer2;
private AutoSizeTextArea leftRenderer;

public TreeNodeRenderer(InventoryListener rightRenderer, AutoSizeTextArea leftRenderer)
{
this.rightRenderer = rightRenderer;
this.leftRenderer = leftRenderer;
rightRenderer2 = null;
}

public TreeNodeRenderer(InventoryListener rightRenderer, InventoryListener rightRenderer2,
                        AutoSizeTextArea leftRenderer)
{
this.rightRenderer = rightRenderer;
this.rightRenderer2 = rightRenderer2;
this.leftRenderer = leftRenderer;
}

/**
 * Requires a DefaultMutableTreeNode value and a BasicTreeUI, or the casts fail. The same component
 * instances serve every row, so their state is set anew on each call before they are returned.
 */
public Component getTreeCellRendererComponent(JTree tree,
                                              Object value,
                                              boolean selected,
                                              boolean expanded,
                                              boolean leaf,
                                              int row,
                                              boolean hasFocus)
{
 DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;
  Object parents[] = treeNode.getPath();
  int count = parents.length;
  
  int indentWidth = 0;
  // Example: a path root, group, item has count 3, giving an offset of one indent step; with left
  // and right indents of 7 and 11, a node at count 4 gets an offset of 18 × 2 = 36, and nodes
  // right under the root get 0.
  if (count - 2 > 0) // depth without the root and the node itself
  indentWidth = ((BasicTreeUI)tree.getUI()).getRightChildIndent() + ((BasicTreeUI)tree.getUI()).getLeftChildIndent();
  
  Object itemValue = treeNode.getUserObject();
  if (itemValue instanceof StringBuffer){
    StringBuffer sb = (StringBuffer)itemValue;
    leftRenderer.setText(sb.toString());
     leftRenderer.setOffset(indentWidth*(count - 2)); 
    return leftRenderer;
    
  } else if (itemValue instanceof ShoppingListItem){
   ShoppingListItem item = (ShoppingListItem)itemValue;
   if (item.isMissing() && rightRenderer2 != null){
        rightRenderer2.itemAdded(item);
        rightRenderer2.onRowChanged(indentWidth*(count - 2));
        // The selected flag is passed on as the component's enabled state.
        rightRenderer2.onEnabledChanged(selected);
         return (Component)rightRenderer2;
   } else {
      rightRenderer.itemAdded(item);
      rightRenderer.onRowChanged(indentWidth*(count - 2));
      rightRenderer.onEnabledChanged(selected);
    return (Component)rightRenderer;
    }
  } else  {
  	return new JLabel("ROOT");
  }
}

/**
 * Closes any popup the shared text area has open.
 */
public void dispose()
{
leftRenderer.dismissPopup();
}
}
