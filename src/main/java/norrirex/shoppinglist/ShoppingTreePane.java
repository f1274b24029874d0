package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Scroll pane showing a recipe's items as an editable tree under a header with its name. Index
 * events move editing to the row above or below.
 */
public class ShoppingTreePane extends JScrollPane implements IndexListener {

	/**
	 * The item whose entries are shown.
	 */
	private Recipe rootItem;

	/**
	 * Item name.
	 */
	private JLabel headerLabel; 
	
	
	/**
	 * The tree.
	 */
	private JTree tree;

	
	/**
	 * The layout panel.
	 */
	private GridBagPanel layoutPanel; 

	/**
	 * The width of the viewport when the view was built.
	 */
	private int viewportWidth = 0; 
	
	/**
	 * The cell renderer.
	 */
	private TreeNodeRenderer cellRenderer = null; 
	
	/** 
	 * The cell editor.
	 */
	private RecipeTreeCellEditor cellEditor = null;

	/**
	 * Constructor.
	 */
	public ShoppingTreePane() {
		super();
		// An always-visible vertical bar keeps the viewport width from changing when the content
		// grows past its height. Row widths are derived from that width.
		setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);  
		//Rebuild the view when the size changes.
		addComponentListener(new ComponentAdapter() {
			// Rows are sized to the width captured when the view was built, so a resize throws the
			// view away and rebuilds it.
			public void componentResized(ComponentEvent e) {
				if (ShoppingTreePane.getRootItem(ShoppingTreePane.this) !=
					null) {
					clearView();
					refresh();
				} 
			}
		});
	}
	
	/**
	 * Build the view on demand.
	 */
	private void buildView() { 

		//Store the width of the viewport.
		viewportWidth = getViewport().getExtentSize().width;
		
		//Construct the header label.
		headerLabel = new JLabel("<HTML><H2> </H2><HTML>", JLabel.CENTER);
		//the tree.
		tree = new JTree(); 
		// A row height of 0 lets the renderer set each row's height.
		tree.setRowHeight(0);
		tree.setEditable(true);
		tree.setOpaque(false);
		tree.setRootVisible(false);
		// w is one level of tree indentation. Rows are made the viewport width minus twice that.
		int w = 
			((BasicTreeUI)(tree.getUI())).getRightChildIndent()
			+ ((BasicTreeUI)(tree.getUI())).getLeftChildIndent();
		// The previous renderer is disposed before being replaced on a rebuild.
		if (cellRenderer != null) cellRenderer.dispose();
		cellRenderer = new TreeNodeRenderer(
			new CheckBoxTextRow("", "", true, viewportWidth - 2 * w),
			new AutoSizeTextArea("", viewportWidth - 2 * w, false));
		// The editor gets its own component instances, distinct from the renderer's. Its listeners
		// send index events back to this pane.
		CheckBoxTextRow checkRow = 
			new CheckBoxTextRow("", "", true, viewportWidth - 2 * w);
		checkRow.getHelper().addListener(this);
		AutoSizeTextArea textArea = 
			new AutoSizeTextArea("", viewportWidth - 2 * w, false);
		textArea.getBinder().addListener(this);
		if (cellEditor != null) cellEditor.clearText();
		cellEditor = new RecipeTreeCellEditor(checkRow, textArea);
		tree.setCellRenderer(cellRenderer);
		tree.setCellEditor(cellEditor);

		//Now layout the components.
		int ndx = 0;
		layoutPanel = new ScrollableWrapper(ShoppingTreePane.this, tree, true); 
		layoutPanel.addComponent( 
			headerLabel, 0, ndx ++, 3, 1, 
			4, 4, 0.0, 0.0, GridBagConstraints.BOTH
		);
		layoutPanel.addComponentAnchored(tree, 
			0, ndx ++, 3, 1,  
			4, 4, 1.0, 1.0, GridBagConstraints.NONE, 
			GridBagConstraints.NORTH);  	
		setViewportView(layoutPanel);
	}
	
	/**
	 * Moves editing to the previous row.
	 */
	 public void onIndexSelected(int start) {
	 	TreePath path = tree.getEditingPath(); 
	 	if (path != null) {
	 		int row = tree.getRowForPath(path); 
	 		// On the first row there is no row above, so nothing happens.
	 		if (row > 0) { 
				stopEditing();
	 			tree.setSelectionRow(row - 1);
	 			tree.scrollRowToVisible(row - 1);
				tree.startEditingAtPath(tree.getPathForRow(row - 1));
				cellEditor.setIndent(start); 
	 		}   
	 	} 
	 }
	 
	 /**
	  * Moves editing to the next row.
	  */
	 public void onIndexDeselected(int end) {
	 	TreePath path = tree.getEditingPath();
	 	if (path != null) {
	 		int row = tree.getRowForPath(path);
	 		// On the last row there is no row below, so nothing happens.
	 		if (row < tree.getRowCount() - 1) {
				stopEditing();
	 			tree.setSelectionRow(row + 1);
	 			tree.scrollRowToVisible(row + 1);
				tree.startEditingAtPath(tree.getPathForRow(row + 1));
				cellEditor.setIndent(end);
	 		}  
	 	} 
	 }   
	
	/**
	 * Sets the item whose entries are shown.
	 */
	public void setRootItem(Recipe a) {
		rootItem = a;
	}
	
	/**
	 * Stop all editing.
	 */
	protected void stopEditing() {  
		if (tree != null && tree.isEditing()) {
			// Focus is moved off the tree before editing is cancelled. The 1.3 runtime uses the
			// parent. Later ones use transferFocusUpCycle.
			if (System.getProperty("java.specification.version").
				equals("1.3")) {
				tree.getParent().requestFocus();
			} else {
				tree.transferFocusUpCycle();
			}
			// cancelEditing discards the value being edited rather than committing it.
			tree.cancelEditing();
		}
	} 
	
	/**
	 * Refresh the view, building it first if needed.
	 */
	protected void refresh() { 
		// The view is built lazily. clearView removes it, so the next refresh rebuilds it at the
		// current width.
		if (getViewport().getView() == null) buildView();
		stopEditing();
		if (rootItem != null) {
			headerLabel.setText("<HTML><H2>" + rootItem.getName() + "</H2></HTML>");
			tree.setModel(new DefaultTreeModel(
				new NestedTreeNode(
					rootItem.getItems()
				)
			));
		} 
	}
	
	/**
	 * Clear the view and leave the underlying model unchanged.
	 */
	protected void clearView() { 
		setViewportView(null);
	}
		
	/**
	  * Applies the checked items: existing ones are updated, new ones
	  * are added to the context.
	  */
	public void commitChanges() {

		//Stop editing.
		stopEditing();
		
		// Checked items that are present get their suffix text appended to their substitute.
		// Checked missing items are added to the context's additional item list. Needs a non-null
		// rootItem.
		boolean changed = false;
		Enumeration e = rootItem.getItems().elements();   
		while (e.hasMoreElements()) { 
			Object o = e.nextElement();
			if (o instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem)o;
				if (!item.isMissing() && item.isShowInPlan()) { 
					item.getSubstitute().appendText("", item.getSuffixText());

				} else if (item.isMissing() && item.isShowInPlan()) {
					Category3 context = rootItem.getCategory();
					context.setCategoryOptions(
						context.getAdditionalItemList(), 
						true,
						item.getDisplayName(),
						item.getSuffixText());
					changed = true;
				}
			}
		}
		// Categories are refreshed once, and only if a missing item was added.
		if (changed) rootItem.getCategory().refreshCategories();
	} 
	

	/**
	 * Reset all checkboxes to unchecked with the original text.
	 */
	public void resetChecks() {
		stopEditing();
		Enumeration e = rootItem.getItems().elements();
		while (e.hasMoreElements()) { 
			Object o = e.nextElement();
			if (o instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem)o;
				item.setShowInPlan(false);
				// Unchecking also restores the suffix to the item's prepared note.
				item.setSuffixText(item.getPreparedNote());
			}
		}

		// Items were changed in place without model events, so the tree is told to repaint.
		tree.treeDidChange();  
	}

	/**
	 * Check all checkboxes.
	 */
	public void checkAll() {
		stopEditing();
		Enumeration e = rootItem.getItems().elements();
		while (e.hasMoreElements()) { 
			Object o = e.nextElement();
			if (o instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem)o;
				item.setShowInPlan(true); 
			}
		}
		tree.treeDidChange();
	}

	static Recipe getRootItem(ShoppingTreePane pane) {
		return pane.rootItem;
	}
}
