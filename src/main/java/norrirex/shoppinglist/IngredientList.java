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

	public IngredientList(DataQuery dataQuery) {

		super(dataQuery, null);

		menuModel = new MenuStore();

		menuPane.setMinimumSize(new Dimension(200, 200));

		menuTable.getActionMap().put("up", null);
		menuTable.getActionMap().put("down", null);

		setupTables();
	}

	// getters

	public MenuStore getMenuModel() {
		return menuModel;
	}

	// selection

	protected void fireChapterSelectionChanged() {
		super.fireChapterSelectionChanged();

		stopEditing();

		transferFocusUpCycle();

		SubEntry previousSelected = selectedMenu;
		menuModel.sortMenus();
		menuTable.clearSelection();
		((AbstractTableModel)menuTable.getModel()).fireTableDataChanged();

		ListTableModel tableModel = (ListTableModel)menuTable.getModel();
		int row = tableModel.getRows().indexOf(previousSelected);
		menuTable.setRowSelectionInterval(row, row);
		menuTable.scrollRectToVisible(menuTable.getCellRect(row, 0, false));
	}

	// operations

	public void loadRecipes() {
		if (TransferManager.getSource() == menuSource)
			selectMenu(false, true);
		else
			selectMenu(false, false);
	}

	public void addChapter() {

		stopEditing();
		saveIfModified();

		SubEntry menuInList = new SubEntry(
			defaultMenuName,
			"",
			Integer.parseInt(ShoppingList.getPreference("defaultNbPersonsMenu")),
			menuModel.newMenuName());

		// build data stream

		try {
			dataQuery.save("Menus", menuInList.getLabel());
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(
				null,
				ShoppingList.getLocalizedString("errorCreatingMenuWarning"));
		}

		// create associated menu object - part of data file

		menuInList.setParent(
			new Menu(
				defaultMenuName,
				"",
				Integer.parseInt(ShoppingList.getPreference("defaultNbPersonsMenu"))));
		dataQuery.getMenuList().add(menuInList.getParent());

		// add to index

		int row = menuModel.addMenu(menuInList);

		// save index

		try {
			dataQuery.flush();
			menuModel.saveIndex();
			dirty = false;
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(
				null,
				ShoppingList.getLocalizedString("errorSavingMenuWarning"));
		}

		// and update table view

		menuTable.clearSelection();
		((AbstractTableModel)menuTable.getModel()).fireTableRowsInserted(row, row);
		menuTable.setRowSelectionInterval(row, row);

		// start editing name

		menuTable.setEditingRow(row);

		// scroll to put this line into view

		menuTable.scrollRectToVisible(menuTable.getCellRect(row, 0, true));
	}

	public void removeChapters() {

		stopEditing();

		SubEntry menuInList = (SubEntry)getSelectedMenu();
		int row = menuTable.getSelectedRow();

		// confirmation

		if (JOptionPane.showConfirmDialog(
			this,
			new JLabel(
				"<HTML><DIV style=\"width:400px\">" +
				ShoppingList.getLocalizedString("deleteMenuConfirmationMss1") +
				menuInList.getTitle() +
				ShoppingList.getLocalizedString("deleteMenuConfirmationMss2")),
			null,
			JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {

			// delete menu

			menuTable.clearSelection();

			// remove data
			dataQuery.reloadMenus();
			menuModel.deleteMenu(menuInList);

			// and save index
			menuModel.saveIndex();

			dirty = false;

			// send event
			((AbstractTableModel)menuTable.getModel()).fireTableRowsDeleted(row, row);
		}
	}

	public Vector getMenus() {
		return menuModel.getMenus();
	}

	public void saveIfModified() {

		stopEditing();

		if (dirty && selectedMenu != null) {

			try {
				dataQuery.flush();
				menuModel.saveIndex();

				// update ingredient table

				((AbstractTableModel)ingredientTable.getModel()).fireTableDataChanged();

				dirty = false;

			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(
					null,
					ShoppingList.getLocalizedString("errorSavingMenuWarning"));
			}
		}
	}

	public void selectMenu(boolean rebuildTable, boolean hasFocus) {

		saveIfModified();

		SubEntry menuInList = (SubEntry)getSelectedMenu();

		if (selectedMenu == menuInList && !rebuildTable)
			return;

		if (selectedMenu != null)
			selectedMenu.setParent((Menu)null);

		// load selected menu

		selectedMenu = menuInList;
		dirty = false;

		if (selectedMenu != null) {

			boolean haveRebuilt = false;

			setLoading(false);

			// load menu

			try {
				dataQuery.load("Menus", selectedMenu.getLabel());
				selectedMenu.setParent((Menu)(dataQuery.getMenuList().elementAt(0)));
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(
					null,
					ShoppingList.getLocalizedString("errorReadingMenuWarning"));
				menuModel.rebuildIndex();
				haveRebuilt = true;
			}

			// update ingredient table

			ingredientTable.setIngredients(selectedMenu.getParent());

			setLoading(true);

			dirty = false;

			if (haveRebuilt)
				((AbstractTableModel)menuTable.getModel()).fireTableDataChanged();

			updateButtons();

		} else {

			ingredientTable.setIngredients((Vector)null);
			dirty = false;

			updateButtons();
		}
	}

	protected void importRecipes(StoredRecipe[] storedRecipes) {

		saveIfModified();

		// import the new menus

		Menu[] menus = new Menu[storedRecipes.length];

		for (int i = 0; i < storedRecipes.length; i++) {

			StoredRecipe storedRecipe = storedRecipes[i];

			try {

				// restore data

				menus[i] = storedRecipe.restore(dataQuery.getLocale());

				// rebuild menuInList

				SubEntry menuInList = new SubEntry(
					menus[i].getName(),
					menus[i].getDetail(),
					menus[i].getCount(),
					menuModel.newMenuName());

				// build data stream

				try {
					dataQuery.save("Menus", menuInList.getLabel());
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(
						null,
						ShoppingList.getLocalizedString("errorCreatingMenuWarning"));
				}
				dataQuery.remove(storedRecipe.restoreEntries(dataQuery.getLocale()));

				menuInList.setParent(menus[i]);
				dataQuery.getMenuList().add(menuInList.getParent());

				dataQuery.flush();

				// add to index

				menuModel.addMenu(menuInList);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		menuModel.saveIndex();

		// send event

		((AbstractTableModel)menuTable.getModel()).fireTableDataChanged();

		menuTable.clearSelection();
	}

	public boolean importData(JComponent target, Object[] data) {

		// stop before modifying data

		stopEditing();

		// reentering same menu

		if (TransferManager.getSource() == menuSource && dragItems == rows) {
			clearDragState();
			return false;
		}

		// from different menu

		if (target == menuPane || target == menuTable) {

			// from ingredient

			if (data instanceof RecipeSource[])
				return super.importData(ingredientTable, data);

			// from menu

			else if (data instanceof StoredRecipe[]) {

				importDroppedRecipes((StoredRecipe[])data);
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

		stopEditing();

		if (source == ingredientTable || source == ingredientPane)
			return super.createTransferable(source);

		else if (source == menuTable || source == menuPane) {

			// dragged rows, or the selection if none

			int[] indices = menuTable.getDragRows();
			if (indices == null)
				indices = menuTable.getSelectedRows();

			Arrays.sort(indices);

			StoredRecipe[] storedRecipes = new StoredRecipe[indices.length];

			for (int i = 0; i < indices.length; i++) {

				Menu menu = ((SubEntry)rows.elementAt(indices[i])).getParent();
				storedRecipes[i] = new StoredRecipe(menu, true);
			}

			dragItems = rows;
			dragIndices = indices;

			return new Object[] {storedRecipes};

		} else {
			clearDragState();
			return null;
		}
	}

	public void cleanup() {

		stopEditing();

		// dropped outside: remove the dragged menus
		if (TransferManager.getTarget() == TransferManager.noTarget) {

			if (dragItems == rows) {

				for (int i = dragIndices.length - 1; i >= 0; i--)
					menuModel.deleteMenu((SubEntry)rows.elementAt(dragIndices[i]));

				clearDragState();
				menuTable.clearSelection();
				((AbstractTableModel)menuTable.getModel()).fireTableDataChanged();

			} else
				super.cleanup();
		} else
			super.cleanup();
	}

	public DataFlavor[] getExportFlavors(JComponent source) {
		if (TransferManager.getSource() == menuSource)
			return new DataFlavor[] {ShoppingList.itemFlavor};
		else
			return super.getExportFlavors(source);
	}
}
