package norrirex.shoppinglist;

import javax.swing.tree.MutableTreeNode;

/**
 * This class is a description of an elementary change in a tree.
 */
public class TreeEdit
{
  /**
   * Kinds are plain ints: 1 flag, 2 remove, 3 insert, 4 move. Fields that do not apply hold false,
   * -1 or null.
   */
  private int kind;
  private MutableTreeNode node;
  private MutableTreeNode sibling;
  private MutableTreeNode parent;
  private boolean flag;
  private int index;

  /**
   * Constructor, for use by static methods.
   *
   * @param kind    Kind of event.
   * @param flag    If the change is to set one node flag, then flag is the
   *                new state.
   * @param index   If the change is on children, numeric index of the first
   *                of these children.
   * @param node    The node affected by the change.
   * @param sibling If the change adds a node, its sibling after the change.
   */
  protected TreeEdit(int kind,boolean flag,int index,
                     MutableTreeNode node,MutableTreeNode sibling)
  {
    this.kind=kind;
    this.flag=flag;
    this.index=index;
    this.node=node;
    this.sibling=sibling;
    this.parent=null;
  }

  /**
   * Constructor for move events.
   *
   * @param kind       Kind of event.
   * @param node       Node that was moved.
   * @param formerHome Parent of this node before the move.
   */
  protected TreeEdit(int kind,MutableTreeNode node,MutableTreeNode formerHome)
  {
    this.kind=kind;
    this.node=node;
    this.parent=formerHome;
    this.flag=false;
    this.index=-1;
    this.sibling=null;
  }

  /**
   * Create an event to set a node flag.
   *
   * @param flag New value of the flag.
   */
  public static TreeEdit makeFlag(boolean flag)
  {
    // A flag event carries no node, sibling or index.
    return new TreeEdit(1,flag,-1,null,null);
  }

  /**
   * Create an event to remove a node from a tree.
   *
   * @param node Node being removed.
   */
  public static TreeEdit makeRemove(MutableTreeNode node)
  {
    return new TreeEdit(2,false,-1,node,null);
  }

  /**
   * Create an event to insert a node in a tree.
   *
   * @param node NODE being inserted.
   */
  public static TreeEdit makeInsert(MutableTreeNode node,
                                  MutableTreeNode sibling,int index)
  {
    // Only insert events carry a sibling and index.
    return new TreeEdit(3,false,index,node,sibling);
  }

  /**
   * Create an event to move an existing node to a new parent.
   *
   * @param node       Node being moved.
   * @param formerHome Former parent.
   */
  public static TreeEdit makeMove(MutableTreeNode node,MutableTreeNode formerHome)
  {
    // Move events carry the former parent, with index -1 and no sibling.
    return new TreeEdit(4,node,formerHome);
  }

  /**
   * Return the kind of this event.
   */
  public int getKind()
  {
    return kind;
  }

  /**
   * Retrieve the flag of this event.
   */
  public boolean isFlag()
  {
    return flag;
  }

  /**
   * Retrieve the child index of this event.
   */
  public int getIndex()
  {
    return index;
  }

  /**
   * Retrieve the node of this event.
   */
  public MutableTreeNode getNode()
  {
    return node;
  }

  /**
   * Retrieve the sibling of an insert event.
   */
  public MutableTreeNode getSibling()
  {
    return sibling;
  }

  /**
   * Retrieve the former parent of a move event.
   */
  public MutableTreeNode getParent()
  {
    // Null for every kind except move.
    return parent;
  }
}
