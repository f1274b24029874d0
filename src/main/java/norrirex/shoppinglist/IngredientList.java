/*
 * Manages a table of saved menus and a second table showing the entries of the selected menu. Each
 * menu has an index entry (SubEntry) in menuModel and a data stream opened through menuManager
 * under "Menus" with the entry's label. Only the selected menu's Category is attached as its
 * entry's parent; it is detached when another menu is selected. Pending changes are saved before
 * selection moves, a menu is added or an import runs. Dragged menus travel as StoredRecipe copies:
 * dropping them on the menu table imports them as new menus, and dropping them on no target
 * deletes them.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class IngredientList extends MenuRecipePanel {

	// selection

	SubEntry selectedMenu = null;

	// data

	MenuStore menuModel;

	public IngredientList(MenuManager dataQuery) {

		super(dataQuery, null);

		menuModel = new MenuStore();

		chapterScroll.setMinimumSize(new Dimension(200, 200));

		chapterTable.getActionMap().put("up", null);
		chapterTable.getActionMap().put("down", null);

		reloadMenus();
	}

	// getters

	public MenuStore getMenuModel() {
		return menuModel;
	}

	// selection

	protected void fireChapterSelectionChanged() {
		// Re-sorts the menus while keeping the same menu selected: the entry is remembered, the
		// model sorted, the table refreshed, and then the entry's new row is selected and scrolled
		// into view.
		super.fireChapterSelectionChanged();

		stopEditing();

		transferFocusUpCycle();

		// Captured before sortMenus, because sorting can move the entry to another row.
		SubEntry previousSelected = selectedMenu;
		menuModel.sortMenus();
		chapterTable.clearSelection();
		((AbstractTableModel)chapterTable.getModel()).fireTableDataChanged();

		ListTableModel tableModel = (ListTableModel)chapterTable.getModel();
		int row = tableModel.getRows().indexOf(previousSelected);
		chapterTable.setRowSelectionInterval(row, row);
		chapterTable.scrollRectToVisible(chapterTable.getCellRect(row, 0, false));
	}

	// operations

	public void loadRecipes() {
		// hasFocus is passed as true only when this panel's transfer handler is the current
		// transfer source; the table is never forced to rebuild here.
		if (TransferManager.getSource() == transferHandler)
			selectMenu(false, true);
		else
			selectMenu(false, false);
	}

	/**
	 * Creates a new menu with the default title and person count and a fresh name from menuModel.
	 * It creates its data stream, adds it to the index, saves both, then selects the new row and
	 * starts editing it. A failure to create or save shows a warning and the steps continue.
	 */
	public void addChapter() {

		stopEditing();
		// Pending edits of the current menu are written before the new menu is created.
		saveIfModified();

		// The defaultNbPersonsMenu preference must parse as an integer; otherwise
		// NumberFormatException escapes this method.
		SubEntry menuInList = new SubEntry(
			defaultChapterTitle,
			"",
			Integer.parseInt(ShoppingList.getPreference("defaultNbPersonsMenu")),
			menuModel.newMenuName());

		// build data stream

		try {
			menuManager.createMenu("Menus", menuInList.getLabel());
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(
				null,
				ShoppingList.getLocalizedString("errorCreatingMenuWarning"));
		}

		// create associated menu object - part of data file

		menuInList.setParent(
			new Category(
				defaultChapterTitle,
				"",
				Integer.parseInt(ShoppingList.getPreference("defaultNbPersonsMenu"))));
		// The new Category is placed in menuManager's menu list before save is called below.
		menuManager.getMenus().add(menuInList.getParent());

		// add to index

		int row = menuModel.addMenu(menuInList);

		// save index

		try {
			menuManager.save();
			menuModel.saveIndex();
			modified = false;
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(
				null,
				ShoppingList.getLocalizedString("errorSavingMenuWarning"));
		}

		// and update table view

		chapterTable.clearSelection();
		((AbstractTableModel)chapterTable.getModel()).fireTableRowsInserted(row, row);
		// row is the index at which addMenu placed the entry.
		chapterTable.setRowSelectionInterval(row, row);

		// start editing name

		chapterTable.setEditingRow(row);

		// scroll to put this line into view

		chapterTable.scrollRectToVisible(chapterTable.getCellRect(row, 0, true));
	}

	/**
	 * Expects a selected menu, whose name appears in the confirmation message. On OK, the open
	 * menu is closed, its index entry deleted and the index saved.
	 */
	public void removeChapters() {

		stopEditing();

		SubEntry menuInList = (SubEntry)getSelectedChapter();
		// Read before clearSelection, so the delete event below names the row that was selected.
		int row = chapterTable.getSelectedRow();

		// confirmation

		if (JOptionPane.showConfirmDialog(
			this,
			new JLabel(
				"<HTML><DIV style=\"width:400px\">" +
				ShoppingList.getLocalizedString("deleteMenuConfirmationMss1") +
				menuInList.getName() +
				ShoppingList.getLocalizedString("deleteMenuConfirmationMss2")),
			null,
			JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {

			// delete menu

			chapterTable.clearSelection();

			// remove data
			menuManager.close();
			menuModel.deleteMenu(menuInList);

			// and save index
			menuModel.saveIndex();

			modified = false;

			// send event
			((AbstractTableModel)chapterTable.getModel()).fireTableRowsDeleted(row, row);
		}
	}

	public Vector getMenus() {
		return menuModel.getMenus();
	}

	/**
	 * Writes the open menu and the index only when something was modified and a menu is selected.
	 * modified is cleared only after a successful save, so after a failure a later call tries
	 * again.
	 */
	public void saveIfModified() {

		stopEditing();

		if (modified && selectedMenu != null) {

			try {
				menuManager.save();
				menuModel.saveIndex();

				// update ingredient table

				((AbstractTableModel)recipeTable.getModel()).fireTableDataChanged();

				modified = false;

			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(
					null,
					ShoppingList.getLocalizedString("errorSavingMenuWarning"));
			}
		}
	}

	/**
	 * Switches to the menu selected in the table. It saves pending changes, detaches the previous
	 * menu's Category, loads the new menu's data and shows its entries. It returns early when the
	 * selection is unchanged, unless rebuildTable is set. A load failure rebuilds the index and
	 * refreshes the menu table.
	 */
	public void selectMenu(boolean rebuildTable, boolean hasFocus) {

		saveIfModified();

		SubEntry menuInList = (SubEntry)getSelectedChapter();

		if (selectedMenu == menuInList && !rebuildTable)
			return;

		// Detaching the previous menu's data means only the selected entry holds a Category.
		if (selectedMenu != null)
			selectedMenu.setParent((Category)null);

		// load selected menu

		selectedMenu = menuInList;
		modified = false;

		if (selectedMenu != null) {

			boolean haveRebuilt = false;

			// Notification is off while the menu loads and the table refills; it is turned back on
			// before listeners are fired once.
			setNotifying(false);

			// load menu

			try {
				menuManager.loadMenu("Menus", selectedMenu.getLabel());
				// The loaded menu is taken as the first Category in menuManager's list.
				selectedMenu.setParent((Category)(menuManager.getMenus().elementAt(0)));
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(
					null,
					ShoppingList.getLocalizedString("errorReadingMenuWarning"));
				menuModel.rebuildIndex();
				haveRebuilt = true;
			}

			// update ingredient table

			recipeTable.setItems(selectedMenu.getParent());

			setNotifying(true);

			modified = false;

			if (haveRebuilt)
				((AbstractTableModel)chapterTable.getModel()).fireTableDataChanged();

			fireListenersAfterChange();

		} else {

			// With nothing selected, the entries table is emptied.
			recipeTable.setItems((Vector)null);
			modified = false;

			fireListenersAfterChange();
		}
	}

	/**
	 * Each stored menu is restored against the recipe book and given a fresh index name and its
	 * own data stream. It is then filled with its entries, saved and added to the index. An
	 * exception for one menu is printed and the loop moves on, leaving that slot of menus null.
	 * The index is saved once after the loop.
	 */
	protected void importRecipes(StoredRecipe[] storedRecipes) {

		saveIfModified();

		// import the new menus

		Category[] menus = new Category[storedRecipes.length];

		for (int i = 0; i < storedRecipes.length; i++) {

			StoredRecipe storedRecipe = storedRecipes[i];

			try {

				// restore data

				menus[i] = storedRecipe.restore(menuManager.getRecipeBook());

				// rebuild menuInList

				SubEntry menuInList = new SubEntry(
					menus[i].getName(),
					menus[i].getDetail(),
					menus[i].getCount(),
					menuModel.newMenuName());

				// build data stream

				try {
					menuManager.createMenu("Menus", menuInList.getLabel());
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(
						null,
						ShoppingList.getLocalizedString("errorCreatingMenuWarning"));
				}
				menuManager.addEntries(storedRecipe.restoreEntries(menuManager.getRecipeBook()));

				menuInList.setParent(menus[i]);
				menuManager.getMenus().add(menuInList.getParent());

				menuManager.save();

				// add to index

				menuModel.addMenu(menuInList);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		menuModel.saveIndex();

		// send event

		((AbstractTableModel)chapterTable.getModel()).fireTableDataChanged();

		chapterTable.clearSelection();
	}

	/**
	 * On the menu table, menus dragged from this same table are refused, ingredient data is
	 * forwarded to the entries table as if dropped there, stored menus are imported as new menus,
	 * and anything else is refused. Drops on any other target go to the superclass.
	 */
	public boolean importData(JComponent target, Object[] data) {

		// stop before modifying data

		stopEditing();

		// reentering same menu

		if (TransferManager.getSource() == transferHandler && dragSource == chapters) {
			// Dropping menus back onto their own table changes nothing.
			clearDragState();
			return false;
		}

		// from different menu

		if (target == chapterScroll || target == chapterTable) {

			// from ingredient

			if (data instanceof RecipeSource[])
				return super.importData(recipeTable, data);

			// from menu

			else if (data instanceof StoredRecipe[]) {

				importRecipes((StoredRecipe[])data);
				clearDragState();
				return true;

			} else {

				clearDragState();
				return false;
			}

		// anywhere else

		} else
			return super.importData(target, data);
	}

	// TRANSFER

	public Object[] createTransferable(JComponent source) {

		// For the menu table, the dragged rows, or the selected rows when there are none, are
		// wrapped as StoredRecipe copies. dragSource and dragIndices are kept for cleanup.
		stopEditing();

		if (source == recipeTable || source == recipeScroll)
			return super.createTransferable(source);

		else if (source == chapterTable || source == chapterScroll) {

			// dragged rows, or the selection if none

			int[] indices = chapterTable.getDraggedRows();
			if (indices == null)
				indices = chapterTable.getSelectedRows();

			// Sorting ascending, for example {3,1} to {1,3}, lets cleanup delete from the highest
			// index down.
			Arrays.sort(indices);

			StoredRecipe[] storedRecipes = new StoredRecipe[indices.length];

			for (int i = 0; i < indices.length; i++) {

				Category menu = ((SubEntry)chapters.elementAt(indices[i])).getParent();
				storedRecipes[i] = new StoredRecipe(menu, true);
			}

			dragSource = chapters;
			dragIndices = indices;

			return new Object[] {storedRecipes};

		} else {
			clearDragState();
			return null;
		}
	}

	public void cleanup() {

		// When menus were dropped on no target, each dragged menu is deleted, last index first, so
		// the remaining indices stay valid: for rows {1,3}, row 3 goes before row 1.
		stopEditing();

		// dropped outside: remove the dragged menus
		if (TransferManager.getTarget() == TransferManager.noTarget) {

			if (dragSource == chapters) {

				for (int i = dragIndices.length - 1; i >= 0; i--)
					menuModel.deleteMenu((SubEntry)chapters.elementAt(dragIndices[i]));

				menuModel.saveIndex();

				clearDragState();
				chapterTable.clearSelection();
				((AbstractTableModel)chapterTable.getModel()).fireTableDataChanged();

			} else
				super.cleanup();
		} else
			super.cleanup();
	}

	public DataFlavor[] getExportFlavors(JComponent source) {
		// While this panel's handler is the transfer source, only the item flavor is offered.
		if (TransferManager.getSource() == transferHandler)
			return new DataFlavor[] {ShoppingList.itemFlavor};
		else
			return super.getExportFlavors(source);
	}
}
