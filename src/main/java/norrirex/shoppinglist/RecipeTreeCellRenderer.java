/*
 * Tree renderer that reuses the one ItemPanel passed in for every node whose user object is a
 * NameValuePair, loading the pair and the selection state into it. Any other node renders as a new
 * "ROOT" label. Each value must be a DefaultMutableTreeNode.
 */
package norrirex.shoppinglist;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class RecipeTreeCellRenderer implements TreeCellRenderer{
  private ItemPanel cellRecipeOwner;

  public RecipeTreeCellRenderer(ItemPanel rendererOwner){
    cellRecipeOwner=rendererOwner;
  }

  public Component getTreeCellRendererComponent(JTree tree,Object value,boolean selected,boolean expanded,boolean leaf,int row,boolean hasFocus){
    Object o=((DefaultMutableTreeNode)value).getUserObject();
    if (o instanceof NameValuePair){
      NameValuePair pair=(NameValuePair)o;
      cellRecipeOwner.setPair(pair);
      cellRecipeOwner.setSelectedState(selected);
      return cellRecipeOwner;
    } else {
      return new JLabel("ROOT");
    }
  }
}
