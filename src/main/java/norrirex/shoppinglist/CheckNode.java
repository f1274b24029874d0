package norrirex.shoppinglist;

import java.util.Vector;

/**
 * An object to use to create a tree where each
 * node has a selected state.
 */
public class CheckNode extends Vector {
  Object value;
  boolean selected;

  /**
   * Constructs an CheckNode with the given
   * value and selected state.
   *
   * @param value the value in this node
   * @param selected the selection state
   */
  public CheckNode(Object value, boolean selected) {
    super();
    this.value = value;
    this.selected = selected;
    if (value instanceof Vector)
      for (int i=0; i<((Vector)value).size(); i++) {
        Object leaf = ((Vector)value).elementAt((i));
        add(new CheckNode(leaf,selected));
      }
  }

  /**
   * Compare the two objects by first
   * comparing the inherited super-object
   * and then this value and selection
   * state.
   *
   * @param o the object to compare to
   */
  public boolean equals(Object o) {
    boolean rv = super.equals(o);
    if (rv && o instanceof CheckNode) {
      CheckNode node = (CheckNode)o;
      if (node.getValue().equals(getValue())
          && node.isSelected() == selected) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the value of this node.
   *
   * @return this node's value
   */
  public Object getValue() {
    return value;
  }

  /**
   * Returns the selection state of this node.
   *
   * @return true if this node is selected
   */
  public boolean isSelected() {
    return selected;
  }

  /**
   * Sets this node selection state.
   *
   * @param selected true if this node is selected otherwise false
   */
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * Returns true if this node is a leaf,
   * i.e. does not contain a Vector object
   * as a value.
   *
   * @return true if this node is a leaf
   */
  public boolean isLeaf() {
    return !(getValue() instanceof Vector);
  }

  /**
   *  Returns a vector of the leaf values below this
   *  node reached only through selected nodes.
   *  If this node is not selected, the vector is empty.
   *  If this node is selected and it is a leaf,
   *  then its value is returned in a vector of
   *  one element.  Otherwise the method is called
   *  recursively for all children of this node and
   *  the returned vectors are concatenated and returned.
   *
   * @return a vector of the selected leaf values
   */
  public Vector getSelectedLeaves() {
    Vector rv = new Vector();
    if (isSelected())
      if (isLeaf()) {
        rv.add(getValue());
        return rv;
      } else {
        for (int i=0; i<size(); i++) {
          rv.addAll(((CheckNode)elementAt(i)).getSelectedLeaves());
        }
        return rv;
      }
    else {
      return rv;
    }
  }

  /**
   * Returns this node's value if it is a leaf, otherwise
   * the selected leaf values of all its children.
   */
  public Vector getLeaves() {
    Vector rv = new Vector();
    if (isLeaf()) {
      rv.add(getValue());
      return rv;
    } else {
      for (int i=0; i<size(); i++) {
        rv.addAll(((CheckNode)elementAt(i)).getSelectedLeaves());
      }
      return rv;
    }
  }

  /**
   * Recursively copies the selection state from every node
   * of the given tree whose value is the same object as the
   * value of this node or of one of its descendants.
   *
   * @param root the node to copy from
   */
  public void propagateSelection(CheckNode root) {
    if (root.getValue() == getValue())
      setSelected(root.isSelected());
    for (int i=0; i<root.size(); i++)
      propagateSelection((CheckNode)root.elementAt(i));
    for (int i=0; i<size(); i++)
      ((CheckNode)elementAt(i)).propagateSelection(root);
  }

  /**
   * Returns a recursive tree style String
   * representation of this Node.
   */
  public String toString() {
    String rv = "";
    for (int i=0; i<size(); i++)
      rv +=  ((CheckNode)elementAt(i)).toString();
    return "[("+getValue()+", "+isSelected()+") "+rv+"]";
  }
}
