/*
 * Shows a tree on the left and an ObjectTree built from it on the right, with the right view sized
 * to the width left after the tree's indent and the padding. The views are built lazily on the
 * first refresh after setItems, and clearViews drops them so the next refresh rebuilds them.
 * Resize listeners on both the split pane and the right scroll pane reapply that width whenever
 * the items and both views exist.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeCellRenderer;

public class SplitTreePane extends JSplitPane {

    ExpandableTree tree = null;
    ObjectTree itemTable = null;
    JScrollPane rightScrollPane = null, leftScrollPane = null;
    Vector items = null;
    private int leftWidth = 0, rightWidth = 0;
  /**
   * Empty-border width in pixels on each side of both views, subtracted twice from the width given
   * to itemTable.
   */
  private int padding = 5;

    public SplitTreePane() {
	super(JSplitPane.HORIZONTAL_SPLIT);
	
	leftScrollPane = new JScrollPane();
	
	rightScrollPane = new JScrollPane();
	rightScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	// With the vertical bar always shown, the viewport width does not change when content starts
	// to overflow.
	rightScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

	setLeftComponent(leftScrollPane);
	setRightComponent(rightScrollPane);

	// Weight 0 gives all extra width to the right side; the divider starts at 200 pixels and is 1
	// pixel thick.
	setResizeWeight(0);
	setDividerLocation(200);
	setDividerSize(1);
	
	addComponentListener(new ComponentAdapter() {
	    public void componentResized(ComponentEvent e) {
		if (items != null && tree != null && itemTable != null) {
		    rightWidth = rightScrollPane.getViewport().getExtentSize().width;
                    // Fit the table to the right viewport, minus the tree indent:
		    int indent = ((BasicTreeUI)tree.getUI()).getRightChildIndent()+((BasicTreeUI)tree.getUI()).getLeftChildIndent();
		    // For example, an extent of 500 and indents summing to 20 give 500-20-10 = 470.
		    itemTable.applyDisplayMode(rightWidth-indent-2*padding);
		    TreeCellRenderer renderer = itemTable.getCellRenderer();
		    // Setting the renderer to null and back fires real property changes, so the tree UI
		    // drops cached row sizes that re-setting an equal renderer would keep.
		    itemTable.setCellRenderer(null);
		    itemTable.setCellRenderer(renderer);
		    itemTable.reset();
		}
	    }
	  });
	// Also fires when only the right pane changes size, such as when the divider moves, which the
	// split pane's own listener does not see.
	rightScrollPane.addComponentListener(new ComponentAdapter() {
	    public void componentResized(ComponentEvent e) {
		if (items != null && tree != null && itemTable != null) {
		    rightWidth = rightScrollPane.getViewport().getExtentSize().width;
		    int indent = ((BasicTreeUI)tree.getUI()).getRightChildIndent()+((BasicTreeUI)tree.getUI()).getLeftChildIndent();
		    itemTable.applyDisplayMode(rightWidth-indent-2*padding);
		    TreeCellRenderer renderer = itemTable.getCellRenderer();
		    itemTable.setCellRenderer(null);
		    itemTable.setCellRenderer(renderer);
		    itemTable.reset();
		}
	    }
	});
    }
    
    /**
     * Both widths are read before any view is placed, from the scroll panes' current extents.
     */
    private void buildComponents() {
	leftWidth = leftScrollPane.getViewport().getExtentSize().width;

	rightWidth = rightScrollPane.getViewport().getExtentSize().width;
       
	tree = new ExpandableTree(items, true, 300);
  tree.setBorder(BorderFactory.createEmptyBorder(padding,padding,padding,padding));
	// Compensate for indent in tree:
	int indent = ((BasicTreeUI)tree.getUI()).getRightChildIndent()+((BasicTreeUI)tree.getUI()).getLeftChildIndent();
	itemTable = new ObjectTree(tree, rightWidth-indent-2*padding);
	// A row height of 0 lets the renderer size each row.
	itemTable.setRowHeight(0);
	itemTable.setOpaque(true);
	itemTable.setBackground(Color.WHITE);
  itemTable.setBorder(BorderFactory.createEmptyBorder(padding,padding,padding,padding));
    
	leftScrollPane.setViewportView(tree);
	rightScrollPane.setViewportView(itemTable);
    }
    
    public void setItems(Vector items) {
	this.items = items;
    }
    
    /**
     * Focus leaves each view before its edit is stopped; either view may be null before the first
     * refresh.
     */
    protected void stopEditing() {
	if (itemTable != null && itemTable.isEditing()) {
	    itemTable.transferFocusUpCycle();
	    itemTable.stopEditing();
	}
	if (tree != null && tree.isEditing()) {
	    tree.transferFocusUpCycle();
	    tree.stopEditing();
	}
    }

    /**
     * Builds the views on the first call or after clearViews, ends edits, then reloads the tree's
     * model, which must be an InventoryTreeModel, from items.
     */
    protected void refresh() {
	if (tree == null) {
	    buildComponents();
	}
	stopEditing();
	if (items != null) {
	    ((InventoryTreeModel)tree.getModel()).reload(items, true);
	}
    }

    /**
     * The resize listeners skip their work while the views are null.
     */
    protected void clearViews() {
	tree = null;
	itemTable = null;
	leftScrollPane.setViewportView(null);
	rightScrollPane.setViewportView(null);
    }

    /**
     * Needs a prior refresh, since tree is used without a null check.
     */
    public void expandAll() {
	stopEditing();
	tree.finishEditing();
    }
      
    /**
     * Answers from the tree's checked items; also needs a prior refresh.
     */
    public boolean hasSelection() {
	return tree.hasCheckedItems();
    }
    
}
