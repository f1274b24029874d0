/*
 * A scroll pane that shows the items vector as a JTree, with one row per item under the hidden
 * root that JTree builds from a Vector, and a header above it. The tree can only be built once the
 * viewport has a width, so construction, show and resize events each try to build it. Resizing
 * recreates the cell renderer and editor at the new width. Add, remove and move change the vector
 * directly and then rebuild the whole tree. Registered Refreshable listeners are refreshed on
 * selection changes, on show and after removal, and selectionState reports where the selection
 * lies.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ItemTreePane extends JScrollPane implements TreeSelectionListener {
    /**
     * Background shared by every cell panel, taken from the program's selection colour.
     */
    public static final Color background = ShoppingList.selectionColor;
    private JTree tree = null;
    private FavoritesHeader header;  // The column header shown above the tree
    private RecipeTreeCellRenderer renderer = null;
    private ItemTreeCellEditor editor = null;
    /**
     * Backing data for the tree; its order is the row order shown.
     */
    private Vector items;
    private Vector listeners = new Vector();
    private JPopupMenu popupMenu = null;
    /**
     * Viewport width in pixels at the last build or resize.
     */
    private int treeWidth;

    public ItemTreePane(Vector items) {
        super();
        this.items = items;
	setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

	// The viewport usually has no size yet at this point, so initTree does nothing and building
	// waits for a resize or show event.
	initTree();

	addComponentListener(new ComponentAdapter() {
                private final ItemTreePane owner;
                
                {
                    owner = ItemTreePane.this;
                }

		public void componentResized(ComponentEvent e) {
                    owner.onResized();
		}
	    });

	addComponentListener(new ComponentAdapter() {
                private final ItemTreePane owner;
                
                {
                    owner = ItemTreePane.this;
                }

		public void componentShown(ComponentEvent e) {
                    owner.onShown();
		}
	    });
    }

    // The tree is only built once the viewport has a width.
    private void buildTree() {
        treeWidth = getViewport().getSize().width;

        tree = new JTree(items);
        if (popupMenu != null)
            new ComponentBinder(popupMenu, tree);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // A row height of 0 lets each row take the preferred height of its renderer.
        tree.setRowHeight(0);
        tree.setEditable(true);
        tree.setOpaque(false);
        tree.addTreeSelectionListener(this);
        // Despite its name, this is the sum of the left and right child indents. Subtracting it
        // lets the cell panels fit beside the indentation: for example, a 300-pixel viewport with
        // indents of 7 and 13 gives 280-pixel panels.
        int scrollBarWidth = ((BasicTreeUI)tree.getUI()).getRightChildIndent() + ((BasicTreeUI)tree.getUI()).getLeftChildIndent();
        renderer = new RecipeTreeCellRenderer(new ItemPanel("", "", background, treeWidth - scrollBarWidth, false));
        editor = new ItemTreeCellEditor(new ItemPanel("", "", background, treeWidth - scrollBarWidth, true));
        tree.setCellRenderer(renderer);
        tree.setCellEditor(editor);
    }

    protected void setPopupMenu(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
        // Binds the popup to the pane now and to the tree if it exists; a tree built later is
        // bound in buildTree or rebuildTree.
        new ComponentBinder(popupMenu, this);
        if (tree != null)
            new ComponentBinder(popupMenu, tree);
    }
    
    // initialize the tree, if the view already has a size
    private void initTree() {
	// if the view can be sized right now
	if (getViewport().getSize().width > 0) {
            buildTree();

            // The header is created only here, so it exists exactly when the tree was built
            // through this path.
            header = new FavoritesHeader(tree, treeWidth);
            setColumnHeaderView(header);
            setViewportView(tree);
	}
    }

    protected void onShown() {
	// Ends any open edit before the tree is rebuilt, so no edit is left on a tree that is about to
	// be replaced.
	stopEditing();
	if (tree == null) {
            initTree();
	} else {
            // An existing tree is rebuilt from the current vector so it shows changes made while
            // the pane was hidden.
            rebuildTree();
	}
	notifyListeners();
    }

    protected void onResized() {
	if (tree != null) {
            // Recreates the renderer and editor so their panels match the new width.
            treeWidth = getViewport().getSize().width;
	    int scrollBarWidth = ((BasicTreeUI)tree.getUI()).getRightChildIndent() + ((BasicTreeUI)tree.getUI()).getLeftChildIndent();
	    renderer = new RecipeTreeCellRenderer(new ItemPanel("", "", background, treeWidth - scrollBarWidth, false));
	    editor = new ItemTreeCellEditor(new ItemPanel("", "", background, treeWidth - scrollBarWidth, false));
	    tree.setCellRenderer(renderer);
	    tree.setCellEditor(editor);

	    // Keeps the header's width in step with the tree.
	    header.setWidth(treeWidth);
            header.invalidate();

	    revalidate();
	} else {
	    initTree();
	}
    }

    // Rebuilds the tree from the current items vector.
    protected void rebuildTree() {
        // invalidate while the tree is replaced
        invalidate();

        // Each rebuild creates a new tree, so the old selection and expansion are not kept;
        // callers that need a selection set it again afterwards.
        tree = new JTree(items);
        if (popupMenu != null)
            new ComponentBinder(popupMenu, tree);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setRowHeight(0);
        tree.setEditable(true);
        tree.setOpaque(false);
        tree.addTreeSelectionListener(this);
        // Existing renderer and editor are reused; they are created here only if none exist yet,
        // using the last treeWidth.
        if (renderer == null) {
            int scrollBarWidth = ((BasicTreeUI)tree.getUI()).getRightChildIndent() + ((BasicTreeUI)tree.getUI()).getLeftChildIndent();
            renderer = new RecipeTreeCellRenderer(new ItemPanel("", "", background, treeWidth - scrollBarWidth, false));
            editor = new ItemTreeCellEditor(new ItemPanel("", "", background, treeWidth - scrollBarWidth, false));
        }

        tree.setCellRenderer(renderer);
        tree.setCellEditor(editor);

        setViewportView(tree);
        // Lays out the new tree at once so row paths are ready for the caller's next step, such as
        // startEditingAtPath.
        validate();
    }

    protected void stopEditing() {
        if (tree != null && tree.isEditing()) {
            // Transfers the focus to the parent, forcing the cell to stop editing, if running on JDK 1.3
            if (System.getProperty("java.specification.version").equals("1.3"))
                tree.getParent().requestFocus();
            // Otherwise transfers the focus up the focus cycle
            else
                tree.transferFocusUpCycle();
            // Once focus has moved, cancelEditing ends any edit that is still open.
            tree.cancelEditing();
        }
    }

    public void addListener(Refreshable listener) {
        listeners.add(listener);
    }
    
    protected void notifyListeners() {
        Enumeration e = listeners.elements();
        while (e.hasMoreElements()) {
            Refreshable listener = (Refreshable)e.nextElement();
            listener.refresh();
        }
    }

    public void valueChanged(TreeSelectionEvent event) {
        notifyListeners();
    }

    public void addItem() {
        stopEditing();
        DefaultMutableTreeNode node;
        // Needs a built tree; tree is null until the viewport has had a width.
        TreePath selectedPath = tree.getSelectionPath();
        int addAt;
        if (selectedPath != null) { // then something's selected
	    node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
            // adds the new item right after the currently selected item, if there's something selected
            addAt = tree.getRowForPath(selectedPath) + 1;
            items.add(addAt, new NameValuePair("", ""));
	} else {
	    // adds at the end of the list
	    items.add(new NameValuePair("", ""));
	    addAt = items.size() - 1;
	}
	rebuildTree();
	// Editing starts only after the rebuild, so the path belongs to the new tree.
	tree.startEditingAtPath(tree.getPathForRow(addAt));
    }
    
    public void removeItem() {
        stopEditing();
        // Needs a selected row; with no selection getSelectionPath returns null.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
        Object item = node.getUserObject();
        // Vector.remove(Object) removes the first element equal to the item.
        items.remove(item);
        rebuildTree();
        notifyListeners();
    }

    public void moveUp() {
        stopEditing();

        TreePath selectedPath = tree.getSelectionPath();
        // Needs a selected row, since getSelectionRows returns null when nothing is selected.
        int selected = tree.getSelectionRows()[0];
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
        Object item = node.getUserObject();
        int details = tree.getRowForPath(selectedPath);

	items.remove(item);
	// Needs a row below the top. An item on row 3 is removed and put back at index 2, and the
	// selection follows to row 2; on row 0 the index would be -1 and add throws.
	items.add(details-1, item);

	rebuildTree();
	tree.setSelectionRow(selected-1);
    }

    public void moveDown() {
        stopEditing();

        TreePath selectedPath = tree.getSelectionPath();
        int selected = tree.getSelectionRows()[0];
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
        Object item = node.getUserObject();
        int details = tree.getRowForPath(selectedPath);

	items.remove(item);
	// Needs a row above the bottom. An item on row 1 is removed and put back at index 2; on the
	// last row the index would exceed the shortened vector's size and add throws.
	items.add(details + 1, item);
        
	rebuildTree();
	tree.setSelectionRow(selected+1);
    }

    /**
     * Returns 0 when there is no tree or no selection, 1 for a single item, 2 for the top row, 4
     * for the bottom row and 3 otherwise. The single-item test comes first, so one item gives 1
     * even when nothing is selected.
     */
    public int selectionState() {
        if (tree == null)  // the tree is not built yet
            return 0;

        int[] selected = tree.getSelectionRows();

        if (items.size() == 1)  // only one item in the list
            return 1;
        else if ((selected == null) || (selected.length == 0))  // no selection
            return 0;
	else if (selected[0] == 0)  // the item at the top of the list is selected
            return 2;
	else if (selected[0] == items.size()-1)  // the item at the bottom of the list is selected
            return 4;
        else  // the selected item is not at the top or the bottom
            return 3;
    }
}
