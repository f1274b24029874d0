package norrirex.shoppinglist;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * ItemTreeRenderer draws the nodes of a tree.
 *
 *  It uses a single ChoicePanel object to perform the drawing.
 */
public class ItemTreeRenderer implements TreeCellRenderer {

  /**
   * This stores a reference the single ChoicePanel
   * to be used by the tree.
   */
  private ChoicePanel delegate;

    /**
     * Constructs the single ChoicePanel for drawing items inside this tree.
     *
     */
  public ItemTreeRenderer(Vector items) {
    this.delegate = new ChoicePanel(items);
  } // end ItemTreeRenderer

  /**
   * Returns the single ChoicePanel, loaded with appropriate data.
   *
   * @param tree
   * @param value Expecting a DefaultMutableTreeNode holding an ItemWrapper.
   * @param isSelected
   * @param isExpanded
   * @param isLeaf
   * @param row
   * @param hasFocus
   * @return a ChoicePanel, or a plain label for other nodes.
   */
  public Component getTreeCellRendererComponent(
                                                JTree tree, Object value, boolean isSelected, boolean isExpanded, boolean isLeaf,
                                                int row, boolean hasFocus) {

    // value must be a DefaultMutableTreeNode, or this cast throws.
    Object leaf = ((DefaultMutableTreeNode)value).getUserObject();

    if (leaf instanceof ItemWrapper) {
      // The same panel is reloaded for every cell, so the returned component is only valid until
      // the next call.
      delegate.load((ItemWrapper)leaf);
      return delegate;
    } else {
      // Nodes that hold no ItemWrapper get a new label on every call.
      return new JLabel("ROOT");
    }
  } // end getTreeCellRendererComponent
} // end ItemTreeRenderer
