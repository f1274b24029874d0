/*
 * Shows one recipe as a Swing tree of its entries inside a scroll pane, with a title label, a
 * servings summary and an IngredientTableHeader above the tree. The filtered item vector becomes
 * the rows of a new JTree, which is laid out through a ScrollableWrapper and drawn and edited by a
 * TreeNodeRenderer and a RecipeTreeCellEditor sized from the viewport width. Each editing
 * operation first stops any edit, changes the Recipe, then throws the tree away and builds a new
 * one with recreateTree. Resizing rebuilds the renderer and editor for the new width. Registered
 * Refreshable listeners are told about rebuilds and selection changes.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as the tree's selection listener, forwarding every selection change to the Refreshable
 * listeners, and as the IndexListener of the editor components, which call onIndexSelected and
 * onIndexDeselected to move editing between rows.
 */
public class ShoppingListTree extends JScrollPane implements
															 TreeSelectionListener,
															 IndexListener
{
	// constants
	public final static Color backgroundColor = ShoppingList.selectionColor;

	// attributes
	protected Recipe recipe;
	/**
	 * Created once by buildView; refresh only updates the text of this label and summaryLabel.
	 */
	private JLabel titleLabel;
	private JLabel summaryLabel;
	/**
	 * Replaced by a new JTree on every recreateTree, so a reference kept across an operation
	 * points at a tree that is no longer displayed.
	 */
	protected JTree tree;
	/**
	 * Stays null until setPopupMenu; createTree and recreateTree bind it to each new tree.
	 */
	protected JPopupMenu popupMenu = null;
	protected IngredientTableHeader treeResizer;
	protected ScrollableWrapper layoutHelper;

	/**
	 * Width of the viewport, set when the tree is built or resized.
	 */
	protected int viewWidth = 0;

	/**
	 * Grid row of the tree inside layoutHelper, 3 after title, summary and header; recreateTree
	 * puts each new tree back at this row.
	 */
	protected int treeRow;

	/**
	 * Listeners notified when the tree or its selection changes
	 */
	private Vector listeners = new Vector();

	/**
	 * The renderer and editor are replaced together whenever the tree or the width changes: the
	 * old renderer is disposed and the old editor's text cleared first.
	 */
	private TreeNodeRenderer renderer = null;
	private RecipeTreeCellEditor editor = null;
	/**
	 * Set after a view is built or refreshed and cleared by setRecipe; onHidden does nothing until
	 * it is set.
	 */
	protected boolean initialized = false;
	/**
	 * Sum of the UI's left and right child indents; row components are given viewWidth - 2 *
	 * childIndent, e.g. 400 - 2 * 20 = 360 pixels.
	 */
	protected int childIndent;
	protected boolean showAll;

	/**
	 * Create a new ShoppingListTree panel
	 * @param showAll Whether to show all entries of the recipe (true)
	 * or only its shopping list items (false)
	 */
	public ShoppingListTree(boolean showAll)
	{
		super();
		this.showAll = showAll;
		// Rows are sized to the viewport width, so only vertical scrolling is needed.
		setHorizontalScrollBarPolicy(
			   JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		setVerticalScrollBarPolicy(
							 JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e)
			{
				onResized();
			}
		});
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e)
			{
				// The recipe's items and missing flags are refreshed before refresh rebuilds the
				// tree from them.
				onShown();
				refresh();
			}
		});
	}

	/**
	 * Called by an editor component to move the edit one row up; does nothing unless a row is
	 * being edited and it is not row 0. The index is passed on to the new editor row.
	 */
	public void onIndexSelected(int index)
	{
		// move editing to the previous row
		TreePath p = tree.getEditingPath();
		if (p != null) {
			int row = (tree.getRowForPath(p));
			if (row > 0) {
				stopEditing();
				tree.setSelectionRow(row - 1);
				tree.scrollRowToVisible(row - 1);
				tree.startEditingAtPath(tree.getPathForRow(row - 1));
				editor.setIndent(index);
			}
		}
	}

	/**
	 * Mirror of onIndexSelected: moves the edit one row down unless the last row is being edited.
	 */
	public void onIndexDeselected(int index)
	{
		// move editing to the next row
		TreePath p = tree.getEditingPath();
		if (p != null) {
			int row = (tree.getRowForPath(p));
			if (row < tree.getRowCount() - 1) {
				stopEditing();
				tree.setSelectionRow(row + 1);
				tree.scrollRowToVisible(row + 1);
				tree.startEditingAtPath(tree.getPathForRow(row + 1));
				editor.setIndent(index);
			}
		}
	}

	/**
	 * Set the popup menu to be shown when the user right clicks on this
	 * pane
	 */
	public void setPopupMenu(JPopupMenu popupMenu)
	{
		this.popupMenu = popupMenu;
		// The binder is made for the viewport now and for the tree if one exists; trees built
		// later are bound in createTree and recreateTree.
		new ComponentBinder(popupMenu, getViewport());
		if (tree != null) {
			new ComponentBinder(popupMenu, tree);
		}
	}

	/**
	 * Needs a recipe, since the second component is built from recipe.getCategory(). The three
	 * components are built with a last argument of false, where createEditor passes true.
	 */
	protected TreeNodeRenderer createRenderer()
	{
		return (new TreeNodeRenderer(
			 new IngredientRow("", 0.0, "", "", true, backgroundColor,
			viewWidth - 2 * childIndent, false),
			 new IngredientRow4(recipe.getCategory(), "", true,
			backgroundColor, viewWidth - 2 * childIndent, false),
			 new AutoSizeTextArea("", viewWidth - 2 * childIndent, true)));
	}

	/**
	 * Builds the same three component types as createRenderer, in their editable form. An action
	 * from the ingredient row ends the edit, and each component's inner helper registers this pane
	 * as its IndexListener.
	 */
	protected RecipeTreeCellEditor createEditor()
	{
		IngredientRow ingrow = new IngredientRow("", 0.0, "", "", true,
				backgroundColor, viewWidth - 2 * childIndent,
				true);
		ingrow.addListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				stopEditing();
			}
		});
		ingrow.getLayout2().addListener(this);

		IngredientRow4 sackingrow
			   = new IngredientRow4(recipe.getCategory(), "", true,
				   backgroundColor, viewWidth - 2 * childIndent, true);
		sackingrow.getLayout3().addListener(this);

		AutoSizeTextArea stepRow
			   = new AutoSizeTextArea("", viewWidth - 2 * childIndent,
				   true);
		stepRow.getBinder().addListener(this);

		return (new RecipeTreeCellEditor(ingrow, sackingrow, stepRow));
	}

	/**
	 * Returns a new vector in recipe order, holding every item when showAll is set and otherwise
	 * only the ShoppingListItem entries. Tree rows therefore need not match recipe indexes, which
	 * is why itemIndexForRow exists.
	 */
	private Vector filteredItems()
	{
		Vector itemList = recipe.getItems();
		Vector newItemList = new Vector();
		Enumeration q = itemList.elements();
		while (q.hasMoreElements()) {
			if (showAll == true) {
				newItemList.add(q.nextElement());
			} else {
				Object o = q.nextElement();
				if (o instanceof ShoppingListItem) {
					newItemList.add(o);
				}
			}
		}
		return (newItemList);
	}

	protected void createTree()
	{
		// Read before the renderer and editor are built, because their widths depend on it.
		viewWidth = getViewport().getExtentSize().width;

		tree = new JTree(filteredItems());
		ToolTipManager.sharedInstance().registerComponent(tree);
		if (popupMenu != null) {
			new ComponentBinder(popupMenu, tree);
		}
		tree.getSelectionModel().setSelectionMode(
							  TreeSelectionModel.SINGLE_TREE_SELECTION);
		// A row height of 0 lets each row take the renderer's preferred height, so rows can differ
		// in size.
		tree.setRowHeight(0);
		tree.setEditable(true);
		tree.setOpaque(false);
		tree.addTreeSelectionListener(this);
		// Must be computed before createRenderer and createEditor, which subtract it twice from
		// viewWidth.
		childIndent = ((BasicTreeUI)tree.getUI()).getRightChildIndent()
					 + ((BasicTreeUI)tree.getUI()).getLeftChildIndent();

		if (renderer != null) {
			renderer.dispose();
		}
		renderer = createRenderer();
		if (editor != null) {
			editor.clearText();
		}
		editor = createEditor();
		tree.setCellRenderer(renderer);
		tree.setCellEditor(editor);
		tree.requestFocus();
	}

	protected void buildView()
	{
		// With a zero-width viewport nothing is built and tree stays null; a later resize or show
		// then retries through onResized and refresh.
		if (this.getViewport().getExtentSize().width > 0) {
			titleLabel = new JLabel("<HTML><H2>" + recipe.getName()
									   + "</H2></HTML>", JLabel.CENTER);
			summaryLabel = new JLabel(summaryText(), JLabel.RIGHT);
			createTree();
			treeResizer = new IngredientTableHeader(tree, viewWidth);

			int row = 0;

			layoutHelper = new ScrollableWrapper(this, tree, true);

			// add components
			layoutHelper.addComponent(titleLabel, 0, row++, 1, 1,
				0, 4, 1.0, 0.0, 0);
			layoutHelper.addComponentWithInsets(summaryLabel, 0, row++, 1, 1,
				0, 0, 4, 10, 0.0, 0.0, 2);
			layoutHelper.addComponentAnchored(treeResizer, 0, row++, 1, 1,
				0, 4, 0.0, 0.0, 0, 11);
			// Remembers the tree's grid row for recreateTree.
			treeRow = row;
			layoutHelper.addComponentAnchored(tree, 0, row++, 1, 1,
				0, 4, 0.0, 0.0, 0, 11);
			layoutHelper.addComponent(new JPanel(), 0, row++, 1, 1,
				0, 0, 0.0, 1.0, 1);
			setViewportView(layoutHelper);
			initialized = true;
		}
	}

	/**
	 * A serving count above 1 takes the plural string; 1 or 0 takes the singular one.
	 */
	protected String summaryText()
	{
		String t = "<HTML><I>" + ShoppingList.getString("nbPersonRecipeStart")
								  + recipe.getServings();
		if (recipe.getServings() > 1) {
			t += ShoppingList.getString("nbPersonRecipePlur");
		} else {
			t += ShoppingList.getString("nbPersonRecipeSing");
		}
		t += "</I></HTML>";
		return (t);
	}

	/**
	 * Does not rebuild anything; refresh must run before the new recipe is displayed.
	 */
	public void setRecipe(Recipe newRecipe)
	{
		recipe = newRecipe;
		initialized = false;
	}

	/**
	 * Builds the whole view the first time; afterwards it only swaps the tree and updates both
	 * labels. Listeners are notified in either case.
	 */
	protected void refresh()
	{
		if (recipe != null) {
			stopEditing();

			if (tree == null) {
				buildView();
			} else {
				// replace the old tree by a brand new one with newly
				// rendered elements.
				recreateTree();
				// change title and summary
				titleLabel.setText("<HTML><H2>" + recipe.getName()
								   + "</H2></HTML>");
				summaryLabel.setText(summaryText());
				initialized = true;
			}
			notifyListeners();
		}
	}

	protected void onResized()
	{
		if (tree != null) {
			// recreate renderer and editor for the new width.
			viewWidth = getViewport().getExtentSize().width;
			childIndent
				   = ((BasicTreeUI)tree.getUI()).getRightChildIndent()
					 + ((BasicTreeUI)tree.getUI()).getLeftChildIndent();

			if (renderer != null) {
				renderer.dispose();
			}
			renderer = createRenderer();
			if (editor != null) {
				editor.clearText();
			}
			editor = createEditor();
			tree.setCellRenderer(renderer);
			tree.setCellEditor(editor);
			treeResizer.setWidth(viewWidth);
			treeResizer.invalidate();

			layoutHelper.revalidate();
		}
		// no tree yet: build the view
		else {
			// Without a tree, refresh tries buildView, which succeeds only once a recipe is set
			// and the viewport has width.
			refresh();
		}
	}

	/**
	 * Needs layoutHelper from a successful buildView. The old tree is removed before the new one
	 * is registered as the wrapper's delegate and added at treeRow.
	 */
	protected void recreateTree()
	{
		invalidate();
		layoutHelper.remove(tree);

		tree = new JTree(filteredItems());
		ToolTipManager.sharedInstance().registerComponent(tree);
		if (popupMenu != null) {
			new ComponentBinder(popupMenu, tree);
		}
		tree.getSelectionModel().setSelectionMode(
							  TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setRowHeight(0);
		tree.setEditable(true);
		tree.setOpaque(false);
		tree.addTreeSelectionListener(this);
		childIndent = ((BasicTreeUI)tree.getUI()).getRightChildIndent()
					 + ((BasicTreeUI)tree.getUI()).getLeftChildIndent();

		if (renderer != null) {
			renderer.dispose();
		}
		renderer = createRenderer();
		if (editor != null) {
			editor.clearText();
		}
		editor = createEditor();
		tree.setCellRenderer(renderer);
		tree.setCellEditor(editor);

		// reset the child tree.
		layoutHelper.setDelegate(tree);
		layoutHelper.addComponentAnchored(tree, 0, treeRow, 1, 1,
			4, 4, 0.0, 0.0, 0, 11);
		validate();

		tree.requestFocus();
	}

	protected void stopEditing()
	{
		if (tree == null) {
			return;
		}
		// Focus leaves the tree before the edit is cancelled.
		if (tree.isEditing()) {
			// Java 1.3 has no transferFocusUpCycle
			if (System.getProperty("java.specification.version")
						.equals("1.3")) {
				tree.getParent().requestFocus();
			} else {
				tree.transferFocusUpCycle();
			}
			tree.cancelEditing();
		}
	}

	protected void onShown()
	{
		if (recipe != null) {
			stopEditing();

			recipe.refreshItems();
			recipe.refreshMissing();
		}
	}

	protected void onHidden()
	{
		if ((recipe == null) || (initialized == false)) {
			return;
		}
		stopEditing();
	}

	// listener
	public void addListener(Refreshable r)
	{
		listeners.add(r);
	}

	protected void notifyListeners()
	{
		Enumeration q = listeners.elements();
		while (q.hasMoreElements()) {
			((Refreshable)(q.nextElement())).refresh();
		}
	}

	// treeSelectionListener
	public void valueChanged(TreeSelectionEvent e)
	{
		notifyListeners();
	}

	// operations
	public void insertBelow()
	{
		stopEditing();
		TreePath p = tree.getSelectionPath();
		int row;
		if (p != null) {
			Object listItem
				   = ((DefaultMutableTreeNode)tree.getSelectionPath()
							.getLastPathComponent()).getUserObject();
			row = tree.getRowForPath(p) + 1;
			recipe.insertTextItem(itemIndexForRow(row - 1) + 1);
		} else {
			row = recipe.getItemCount();
			recipe.insertTextItem(row);
		}
		recreateTree();
		tree.setSelectionRow(row);
		tree.scrollRowToVisible(row);
		tree.startEditingAtPath(tree.getPathForRow(row));
	}

	public void addItem()
	{
		addItemInCategory((ListItem) null);
	}

	/**
	 * If the selected entry is a missing ShoppingListItem and a category is given, that entry
	 * takes the category and is edited in place. Otherwise a new item is inserted after the
	 * selection, or appended when nothing is selected.
	 */
	public void addItemInCategory(ListItem cat)
	{
		stopEditing();
		TreePath p = tree.getSelectionPath();
		int row;

		if (p != null) {
			Object listItem
				   = ((DefaultMutableTreeNode)tree.getSelectionPath()
							.getLastPathComponent()).getUserObject();

			if (listItem instanceof ShoppingListItem) {
				ShoppingListItem thisItem
					   = (ShoppingListItem)listItem;
				if (thisItem.isMissing() && (cat != null)) {
					thisItem.setIngredient(cat);
					row = tree.getRowForPath(p);
				} else {
					row = tree.getRowForPath(p) + 1;
					recipe.insertItem(itemIndexForRow(row - 1) + 1, cat);
				}
			} else {
				row = tree.getRowForPath(p) + 1;
				recipe.insertItem(itemIndexForRow(row - 1) + 1, cat);
			}
		} else {
			// The row count before insertion is the row index of the appended item.
			row = tree.getRowCount();
			recipe.insertItem(recipe.getItemCount(), cat);
		}
		recreateTree();
		tree.setSelectionRow(row);
		tree.scrollRowToVisible(row);
		tree.startEditingAtPath(tree.getPathForRow(row));
	}

	/**
	 * Expects a selected row.
	 */
	public void removeSelected()
	{
		stopEditing();
		Object listItem
			   = ((DefaultMutableTreeNode)tree.getSelectionPath()
						.getLastPathComponent()).getUserObject();

		recipe.removeItem(listItem);
		recreateTree();
		notifyListeners();
	}

	/**
	 * Expects a selected ShoppingListItem; it is reset to automatic and, after the rebuild, edited
	 * again on the same row.
	 */
	public void toggleChecked()
	{
		stopEditing();
		TreePath p = tree.getSelectionPath();
		int row = tree.getRowForPath(p);

		ShoppingListItem thisItem
			   = (ShoppingListItem)((DefaultMutableTreeNode)tree.getSelectionPath()
			  .getLastPathComponent()).getUserObject();
		thisItem.resetToAutomatic();

		recreateTree();
		tree.startEditingAtPath(tree.getPathForRow(row));
		notifyListeners();
	}

	/**
	 * Puts the selected item at the recipe index of the item shown one row above, so it lands just
	 * before it. For example, selected index 7 with the row above at index 4: remove 7, insert at
	 * 4. Items hidden between them stay put.
	 */
	public void moveSelectedUp()
	{
		stopEditing();
		TreePath p = tree.getSelectionPath();
		int srow = tree.getSelectionRows()[0];
		Object listItem
			   = ((DefaultMutableTreeNode)p.getLastPathComponent())
					 .getUserObject();
		int row = itemIndexForRow(srow - 1) + 1;

		recipe.removeItem(listItem);
		recipe.insertItemAt(row - 1, listItem);
		recreateTree();
		tree.setSelectionRow(srow - 1);
	}

	/**
	 * Removing the selected item shifts the item below down by one, so inserting at its old index
	 * places the selection just after it. For example, selected index 2 and below at 5: row is 4,
	 * and the item is reinserted at 5.
	 */
	public void moveSelectedDown()
	{
		stopEditing();
		TreePath p = tree.getSelectionPath();
		int srow = tree.getSelectionRows()[0];
		Object listItem
			   = ((DefaultMutableTreeNode)p.getLastPathComponent())
					 .getUserObject();
		int row = itemIndexForRow(srow + 1) - 1;

		recipe.removeItem(listItem);
		recipe.insertItemAt(row + 1, listItem);
		recreateTree();
		tree.setSelectionRow(srow + 1);
	}

	/**
	 * Maps a visible row to the index of its item in the full recipe list through indexOf, which
	 * returns the first equal item or -1.
	 */
	private int itemIndexForRow(int treeRowIndex)
	{
		TreePath path = tree.getPathForRow(treeRowIndex);
		Object item = ((DefaultMutableTreeNode)path.getLastPathComponent())
					 .getUserObject();
		return (recipe.getItems().indexOf(item));
	}

	public boolean isItemSelected()
	{
		if (tree == null) {
			return (false);
		}
		TreePath p = tree.getSelectionPath();
		if (p != null) {
			Object listItem
				   = ((DefaultMutableTreeNode)p.getLastPathComponent())
						 .getUserObject();
			if (listItem instanceof ShoppingListItem) {
				return (true);
			}
		}
		return (false);
	}

	/**
	 * Encodes the selection for callers: 0 means no tree or no selection, 1 a single-row tree, 2
	 * the first row, 4 the last row and 3 any row between. The single-row check comes first, so it
	 * returns 1 even with nothing selected.
	 */
	public int getSelectionPosition()
	{
		int answer = 0;
		if (tree == null) {
			return (0);
		}
		int[] selections = tree.getSelectionRows();
		if (tree.getRowCount() == 1) {
			answer = 1;
		} else if (selections == null || selections.length == 0) {
			answer = 0;
		} else if (selections[0] == 0) {
			answer = 2;
		} else if (selections[0] == tree.getRowCount() - 1) {
			answer = 4;
		} else {
			answer = 3;
		}
		return answer;
	}
}
