package norrirex.shoppinglist;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
	The panel shows the inventory items of the inventory category.
	<P>
	There are two panels: one for showing a list of inventory items
	and one for displaying the detail view of the selected inventory item.
*/

public class InventoryPanel extends JPanel
	implements HistoryListener
{
	private JToolBar                toolBar;
	private JComboBox               comboBox;
	private JButton                 addButton, editButton;
	private JSplitPane              splitPane;
	private ItemList                list;
	private Category3               inventory;
	private RecipeDetailPane        detailView;
	private MainScrollPane          scrollPane;
	private RecipeFileStore         dataSource;
	protected StubRecipe            selectedItem;
	private boolean                 closed, initialized;

	// ########################################################################
	// LAYOUT
	// ########################################################################

	// read the preferred size from the extent size of the scroll pane

	public Dimension getPreferredSize()
	{
		// Preferred, minimum and maximum size all equal the viewport's visible extent, so the
		// panel takes the scroll pane's visible size. scrollPane must exist before layout asks for
		// a size.
		return scrollPane.getViewport().getExtentSize();
	}

	public Dimension getMinimumSize()
	{
		return scrollPane.getViewport().getExtentSize();
	}

	public Dimension getMaximumSize()
	{
		return scrollPane.getViewport().getExtentSize();
	}

	// refresh the detail view
	public void refresh()
	{
		detailView.refresh();
	}

	// ########################################################################
	// EVENT HANDLING
	// ########################################################################

	// enable the edit button and the scroll pane controls when an item is
	// selected

	protected void updateButtons()
	{
		// in case no item is selected, disable the buttons
		if (selectedItem==null)
			setButtonsEnabled(false);

		// in any other case, enable them
		else setButtonsEnabled(true);
	}

	protected void setButtonsEnabled(boolean on)
	{
		editButton.setEnabled(on);
		scrollPane.setControlsEnabled(on);
	}

	// ########################################################################
	// CONTENT MANAGEMENT
	// ########################################################################

	/** Set the inventory category to display.
		<P>
		If the list is already created, the data source is updated and the
		view is cleared or refreshed for the selected item.

		@param  inventory       an inventory category
	*/

	public void setInventory(Category3 inventory)
	{
		this.inventory=inventory;

		// dataSource only exists after initialize(). Before that, only the field is stored, and
		// initialize() builds the store and list from it.
		if (dataSource!=null)
		{
			dataSource.setProfile(inventory);

			if (list.isSelectionEmpty())
				clearSelection();
			else
			{
				// selectedItem must be set before refreshView(), because loadItem() reads it.
				selectedItem= (StubRecipe) list.getSelectedItem();
				refreshView();
			}
		}
	}

	// ########################################################################
	// ITEM LOADING
	// ########################################################################

	public void back()
	{
		// An empty index array deselects everything. clearSelection() below also runs when the
		// list was already empty and no selection event fires.
		list.setSelectedIndices(new int[0]);
		clearSelection();

		// show the add button again
		addButton.setVisible(true);

		// A visibility change needs a revalidate so the tool bar lays out its remaining buttons
		// again.
		toolBar.revalidate();
		toolBar.repaint();
	}

	public void forward()
	{
		addButton.setVisible(false);

		toolBar.revalidate();
		toolBar.repaint();
	}

	// fetch the selected inventory item from the datasource

	public void loadItem() throws IOException
	{
		// selectedItem must be non-null here. Unready items are loaded fully, while ready ones
		// only refresh their stubs.
		if (!selectedItem.isReady())
			selectedItem.load(true);

		else
			// just refresh existing stubs
			selectedItem.refreshAll();

		detailView.setRecipe(selectedItem);
	}

	// ########################################################################
	// VIEW MANAGEMENT
	// ########################################################################

	/** Creates the data source and the list on the first call and shows the
		detail view unless it is closed.
	*/

	public void initialize()
	{
		// The setup runs once. Later calls only refresh the detail view and the buttons. inventory
		// must be set before the first call, because the store and list are built from it.
		if (!initialized)
		{
			// create the data source for the inventory
			dataSource=(RecipeFileStore) RecipeFileStore.create(
				inventory);

			// create list model and list; take the full inventory!
			list= new ItemList(inventory, dataSource, false, false);

			// update the view when the list selection changes
			list.addListSelectionListener(new ListSelectionListener()
				{
					public void valueChanged(ListSelectionEvent e)
					{
						// an empty selection clears the view
						if (list.isSelectionEmpty())
							clearSelection();

						else
						{
							selectedItem= (StubRecipe)
								list.getSelectedItem();

							// Only a single selection is scrolled into view. A multiple selection
							// keeps the current scroll position.
							if (list.getSelectedIndices().length==1)
								list.ensureIndexIsVisible(
									list.getSelectedIndex());

							refreshView();
						}
					}
				});

			// receive history events from the data source
			dataSource.addSearchModeListener(this);

			// create the scrollable list component
			JScrollPane listScrollPane=new JScrollPane(list);

			// put the list into the left side of the split pane
			splitPane.setDividerLocation(200);
			splitPane.setLeftComponent(listScrollPane);

			// This is marked before the combo box is filled, so any initialize() call set off from
			// here on skips the setup.
			initialized=true;

			// fill the combo box
			Vector taxonomy=dataSource.getCategories();

			// If the store has no categories, the combo box keeps its current model.
			if (taxonomy!=null)
				comboBox.setModel(new DefaultComboBoxModel<String>(taxonomy));

			// register a refresh handler that keeps the user's current
			// selection
			dataSource.addCategoryListener(new Refreshable3()
				{
					public void refresh()
					{
						Object selection=comboBox.getSelectedItem();

						comboBox.setModel(new DefaultComboBoxModel<String>(
							dataSource.getCategories()));

						// If the old selection is not in the new category list, the new model's
						// default selection stays.
						comboBox.setSelectedItem(selection);
					}
				});
		}

		// show the detail view unless it is closed
		if (!closed)
			detailView.refresh();

		updateButtons();
	}

	/** Clears the detail view and the selected item.
	*/

	protected void clearSelection()
	{
		detailView.clearView();

		// clear current selection
		selectedItem= null;

		// mark the view as closed
		closed=true;

		updateButtons();
	}

	/** Displays the selected item in the detail view.
	*/

	public void refreshView()
	{
		try
		{
			// load the selected item's data
			loadItem();

			// reopen the view
			if (closed)
				closed=false;

			// closed is false at this point, so initialize() refreshes the detail view. If
			// loadItem() throws, neither this call nor updateButtons() runs.
			initialize();

			updateButtons();
		}

		// in case the item is missing, notify the user
		catch (IOException e)
		{
			// The selection and the detail view are left as they were; only the warning is shown.
			JOptionPane.showMessageDialog(this,
				ShoppingList.getLocalizedString("readInventoryItemFailedWarning"));
		}
	}
}
