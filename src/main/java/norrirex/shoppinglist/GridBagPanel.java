/*
 * A panel fixed to GridBagLayout, with four helpers that each build a fresh GridBagConstraints
 * from their arguments, add the component and register the constraints for it. They differ only in
 * whether insets are symmetric (one horizontal and one vertical value) or given one side at a
 * time, and whether an anchor is set. Without an anchor, the default GridBagConstraints anchor is
 * kept.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class GridBagPanel extends JPanel {
  public GridBagPanel() {
    setLayout(new GridBagLayout());
  }
  
  public void addComponent(JComponent c, int x, int y, int w, int h, int horizontalInset, int verticalInset, double wx, double wy, int fill) {
    // The cast relies on the layout set in the constructor; calling setLayout with another manager
    // makes it throw ClassCastException.
    GridBagLayout gb = (GridBagLayout)getLayout();
    GridBagConstraints gc = new GridBagConstraints();
    // fill decides whether the component stretches to fill its cell, e.g.
    // GridBagConstraints.HORIZONTAL or NONE.
    gc.fill = fill;
    gc.gridx = x;
    gc.gridy = y;
    gc.gridwidth = w;
    gc.gridheight = h;
    // Example: horizontalInset 5 and verticalInset 2 give 5 pixels left and right and 2 pixels top
    // and bottom.
    gc.insets.left = horizontalInset;
    gc.insets.right = horizontalInset;
    gc.insets.top = verticalInset;
    gc.insets.bottom = verticalInset;
    gc.weightx = wx;
    gc.weighty = wy;
    // add(c) is called without constraints, and setConstraints then stores them. GridBagLayout
    // keeps its own copy, so later changes to gc would not reach the component.
    add(c);
    gb.setConstraints(c, gc);
  }
  
  public void addComponentAnchored(JComponent c, int x, int y, int w, int h, int horizontalInset, int verticalInset, double wx, double wy, int fill, int anchor) {
    GridBagLayout gb = (GridBagLayout)getLayout();
    GridBagConstraints gc = new GridBagConstraints();
    gc.fill = fill;
    gc.gridx = x;
    gc.gridy = y;
    gc.gridwidth = w;
    gc.gridheight = h;
    gc.insets.left = horizontalInset;
    gc.insets.right = horizontalInset;
    gc.insets.top = verticalInset;
    gc.insets.bottom = verticalInset;
    gc.weightx = wx;
    gc.weighty = wy;
    gc.anchor = anchor;
    add(c);
    gb.setConstraints(c, gc);
  }
  
  public void addComponentWithInsets(JComponent c, int x, int y, int w, int h, int inset1, int inset2, int inset3, int inset4, double wx, double wy, int fill) {
    GridBagLayout gb = (GridBagLayout)getLayout();
    GridBagConstraints gc = new GridBagConstraints();
    gc.fill = fill;
    gc.gridx = x;
    gc.gridy = y;
    gc.gridwidth = w;
    gc.gridheight = h;
    // inset1 to inset4 map to left, right, top and bottom in that order, not the top, left,
    // bottom, right order of the java.awt.Insets constructor.
    gc.insets.left = inset1;
    gc.insets.right = inset2;
    gc.insets.top = inset3;
    gc.insets.bottom = inset4;
    gc.weightx = wx;
    gc.weighty = wy;
    add(c);
    gb.setConstraints(c, gc);
  }
  
  public void addComponentWithInsetsAnchored(JComponent c, int x, int y, int w, int h, int inset1, int inset2, int inset3, int inset4, double wx, double wy, int fill, int alignment) {
    GridBagLayout gb = (GridBagLayout)getLayout();
    GridBagConstraints gc = new GridBagConstraints();
    gc.fill = fill;
    gc.gridx = x;
    gc.gridy = y;
    gc.gridwidth = w;
    gc.gridheight = h;
    gc.insets.left = inset1;
    gc.insets.right = inset2;
    gc.insets.top = inset3;
    gc.insets.bottom = inset4;
    gc.weightx = wx;
    gc.weighty = wy;
    // alignment is used as the anchor, e.g. GridBagConstraints.WEST, and places the component when
    // it is smaller than its cell.
    gc.anchor = alignment;
    add(c);
    gb.setConstraints(c, gc);
  }
}
