/*
 * Shows the source list in an editable tree with each first-level category expanded, and copies
 * chosen items into a target list. addItemsTo visits every source category that reports a checked
 * item. It finds or creates the category with the same list id in the target, then adds each of
 * that category's items whose isMerged flag is set.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel that allows to select items from the main shopping list that
 * should get added to the template list 
 */
public class TemplateItemsPanel extends GridBagPanel
{
	Category3 list;
	JTree tree;

	public TemplateItemsPanel(Category3 theList)
	{
		list = theList;
		buildUi();
	}

	private void buildUi()
	{
		JLabel lb = new JLabel("<HTML><DIV style=\"width:400px\">"
				+ ShoppingList.getLocalizedString("addingItemsToTemplateMss"));
		addComponent(lb, 0, 0, 1, 1, 5, 5, 1, 0,
				GridBagConstraints.HORIZONTAL);
		buildTree();
		// Fixed at 400 by 400 and reported as the minimum as well, so the grid bag layout never
		// shrinks the tree below that size.
		addComponent(new JScrollPane(tree) {
			public Dimension getPreferredSize()
			{
				return new Dimension(400, 400);
			}
			public Dimension getMinimumSize()
			{
				return getPreferredSize();
			}
		}, 0, 1, 1, 1, 5, 5, 1, 1, GridBagConstraints.BOTH);
	}

	private void buildTree()
	{
		tree = new JTree();
		UndoableTreeModel model = new UndoableTreeModel(list);
		tree.setModel(model);
		tree.getSelectionModel().setSelectionMode(
			TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setEditable(true);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// A row height of 0 lets each row take its renderer's own height.
		tree.setRowHeight(0);
		tree.setLargeModel(true);
		ShoppingTreeCellRenderer renderer =
			new ShoppingTreeCellRenderer(
				new ItemCheckBox(" ", true),
				new SubtitleRenderer(" "),
				new CommentPanel(" ", 1, false),
				true);
		tree.setCellRenderer(renderer);
		tree.setOpaque(false);
		ShoppingTreeCellEditor editor =
			new ShoppingTreeCellEditor(
				tree,
				new ItemCheckBox(" ", true),
				new SubtitleRenderer(" "),
				new CommentPanel(" ", 1, false));
		tree.setCellEditor(editor);
		expandAll();
	}

	/**
	 * Expands all the categories of the tree.
	 */
	public void expandAll()
	{
		// Builds a two-element path, list then category, for each child of the list, so only the
		// first level below the root is expanded.
		Object[] path = new Object[2];
		path[0] = list;
		TreeModel model = tree.getModel();
		for (int i = 0; i < model.getChildCount(list); i++)
		{
			path[1] = model.getChild(list, i);
			tree.expandPath(new TreePath(path));
		}
	}

	/**
		* Stops editing, if any.
		*/
	protected void stopEditing()
	{
		if (tree != null && tree.isEditing())
		{
			// On Java 1.3 focus moves to the tree's parent; later versions use
			// transferFocusUpCycle. Either way, focus leaves the editor before cancelEditing
			// discards the edit.
			if (System
				.getProperty("java.specification.version")
				.equals("1.3"))
			{
				tree.getParent().requestFocus();
			} else
			{
				tree.transferFocusUpCycle();
			}
			tree.cancelEditing();
		}
	}

	/**
	 * Adds the selected items to the targets template.
	 */
	public void addItemsTo(Category3 target)
	{
		// Cancels any open cell edit first, so its pending value is dropped rather than committed.
		stopEditing();
		
		for (int i = 0; i < list.getCategoryCount(); i++)
		{
			GroupNode friendsList = list.getCategory(i);
			if (friendsList.hasCheckedItem())
			{
				// create and add new friends list if it doesn't exist yet
				GroupNode targetFriendsList =
					target.getCategoryById(friendsList.getListId());
				if (targetFriendsList == null)
				{
					target.addCategory(
						friendsList.getListId(),
						friendsList.getName(),
						friendsList.isDone());
					// The new category is taken to be the last one, at count minus one.
					targetFriendsList = target.getCategory(target.getCategoryCount() - 1);
				}
				// copy over selected items of that friendsList
				for (int j = 0; j < friendsList.countItems(); j++)
				{
					ListItem item = friendsList.getItem(j);
					// Only items with isMerged set are copied. Every field passed to addItem,
					// including the source id, is read from the source item.
					if (item.isMerged())
					{
						targetFriendsList.addItem(
							item.getId(),
							item.getName(),
							item.getDescription(),
							item.getOriginalText(),
							item.isRefuse(),
							item.getNotes(),
							item.getLanguage(),
							item.getUnitType(),
							item.getQuantity(),
							item.getCostQuantity(),
							item.getCostUnit(),
							item.getCostPerUnit());
					}
				}
			}
		}
	}

}
