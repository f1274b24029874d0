/*
 * Builds a menu whose entries wrap actions taken from the given RecipeEditorPanel, so the menu and
 * the panel share those actions; the constructor must store the panel before building the entries.
 */
package norrirex.shoppinglist;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** <p> Item menu in the menubar.</p>
* <p> Shows simple actions allowing to add/remove items</p>
*/
public class ItemMenu extends JMenu {
	private RecipeEditorPanel labels;

	private JMenuItem firstItem,secondItem,thirdItem,fifthItem,sixthItem,fourthItem;

	public ItemMenu(String name, RecipeEditorPanel labels) {
		super(name);
		// Must be assigned before buildItems, which reads every action from this field.
		this.labels = labels;

		buildItems();
	}

	/** Creates menu children */
	private void buildItems() {
		firstItem = new JMenuItem(labels.getAddSeparatorAction());
		// Drops the icon the action supplies, so menu entries show text only.
		firstItem.setIcon(null);
		this.add(firstItem);
		secondItem = new JMenuItem(labels.getAddItemAction());
		secondItem.setIcon(null);
		this.add(secondItem);
		thirdItem = new JMenuItem(labels.getRemoveItemAction());
		thirdItem.setIcon(null);
		this.add(thirdItem);
		fourthItem = new JMenuItem(labels.getRelinkItemAction());
		fourthItem.setIcon(null);
		this.add(fourthItem);
		// Splits the ordering actions from the add and remove group.
		this.addSeparator();
		fifthItem = new JMenuItem(labels.getMoveUpAction());
		fifthItem.setIcon(null);
		this.add(fifthItem);
		sixthItem = new JMenuItem(labels.getMoveDownAction());
		sixthItem.setIcon(null);
		this.add(sixthItem);
	}
}
