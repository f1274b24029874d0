/*
 * Builds a DefaultMutableTreeNode hierarchy from a Vector: each plain element becomes a leaf
 * child, and each nested Vector becomes a NestedTreeNode child whose user object is the element
 * right after it. isLeaf returns false, so nested nodes count as branches even when empty.
 */
package norrirex.shoppinglist;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class NestedTreeNode
    extends DefaultMutableTreeNode
{

  public NestedTreeNode(Vector list)
  {
    Enumeration i = list.elements();
    while (i.hasMoreElements())
    {
      Object object = i.nextElement();
      //a nested Vector is followed by the user object of its node
      if (object instanceof Vector)
      {
        // A Vector as the last element throws NoSuchElementException here.
        add(new NestedTreeNode((Vector) object, i.nextElement()));
      }
      else
        add(new DefaultMutableTreeNode(object));
    }
  }

  public NestedTreeNode(Vector list, Object node)
  {
    super(node);
    Enumeration i = list.elements();
    while (i.hasMoreElements())
    {
      Object object = i.nextElement();
      if (object instanceof Vector)
      {
        add(new NestedTreeNode((Vector) object, i.nextElement()));
      }
      else
        add(new DefaultMutableTreeNode(object));
    }
  }

  public boolean isLeaf()
  {
    return false;
  }
}
