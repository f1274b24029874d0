package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class implements the panel listing the sublists, with a toolbar and a
 * view of the selected sublist
 */

public class SublistEditorPanel extends JPanel {
	private JToolBar toolBar = null;	// Toolbar
	// Toolbar buttons
	private JButton addButton;
	private JButton clearButton;
	private JButton checkButton;
	private JButton editButton;
	private JButton deleteButton;
	private JButton newButton;
	private JButton helpButton;
	private JButton quitButton;
	private JButton buyNowButton;
	
	private JSplitPane splitPane;

	private ItemList sublistList;
	private ShoppingTreePane sublistView;
	private Category3 recipeNode;
	private ListScrollPane recipeScrollPane;
	private RecipeList registry; // registry of sublists

	// If the current sublist is null, nothing is displayed in the page
	protected Recipe currentSublist = null;

	// Flag for forcing a thorough reset
	private boolean needsReset;

	// The page format for printing		
	private PageFormat pageFormat = null;

	/**
	 * Constructor of the sublist editor
	 */
	public SublistEditorPanel(ListScrollPane scrollPane, Category3 recipeNode) {
		recipeScrollPane = scrollPane;
		this.recipeNode = recipeNode;

		buildLayout();
	}

	/**
	 * Get the preferred size of this editor (simply uses the extent
	 * size of the scroll pane)
	 */
	public Dimension getPreferredSize() {
		// Preferred, minimum and maximum sizes all equal the viewport extent, so the panel exactly
		// fills the visible area of the scroll pane.
		return recipeScrollPane.getViewport().getExtentSize();
	}

	/**
	 * Get the minimum size of this editor (simply uses the extent
	 * size of the scroll pane)
	 */
	public Dimension getMinimumSize() {
		return recipeScrollPane.getViewport().getExtentSize();
	}

	/**
	 * Get the maximum size of this editor (simply uses the extent
	 * size of the scroll pane)
	 */
	public Dimension getMaximumSize() {
		return recipeScrollPane.getViewport().getExtentSize();
	}

	/**
	 * Build the editor layout
	 */
	private void buildLayout() {
		setLayout(new BorderLayout());

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		// A weight of 0 gives all extra width to the sublist view on the right; the list side
		// starts at 200 pixels.
		splitPane.setResizeWeight(0.0);

		splitPane.setDividerSize(1);

		add(splitPane, BorderLayout.CENTER);

		// Create a new sublist registry
		registry = SublistStore.createSublist(recipeNode);

		// Create and configure the list component which displays the sublists
		sublistList = new ItemList(recipeNode, registry, false, false);

		// Register a listener for selections on that list
		sublistList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// An empty selection clears the view and the current sublist. Any other selection
				// loads and shows the first selected sublist.
				if (sublistList.isSelectionEmpty()) {
					clearSelection();
				}
				else {
					currentSublist = sublistList.getSelectedItem();
					displaySublist();
				}
			}
		});

		// Set the registry as the document for the scroll pane
		recipeScrollPane.addListener(registry);
		
		// Wrap the sublist list in a scroll pane
		JScrollPane scrollPane = new JScrollPane(sublistList);

		splitPane.setDividerLocation(200);

		splitPane.setLeftComponent(scrollPane);

		buildToolBar();

		add(toolBar, BorderLayout.NORTH);

		// Create the component which will display the current sublist
		sublistView = new ShoppingTreePane();
		// The flag stays set until the first display, and refreshIfChanged skips refreshing while
		// it is set.
		needsReset = true;

		splitPane.setRightComponent(sublistView);
	}

	/**
	 * Build the sublist toolbar
	 */
	private void buildToolBar() {
		// Create the toolbar
		toolBar = new JToolBar();
		toolBar.setFloatable(false);

		// Use the menu bar color
		toolBar.setBackground(ShoppingList.getMenuBarColor());

		// Create the toolbar buttons
		addButton = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("add.png"),
				ShoppingList.getLocalizedString("addIngredientsSublistButtonText"),
				ShoppingList.getLocalizedString("addIngredientsSublistTip"),
				KeyEvent.VK_A);

		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addCheckedIngredients();
			}
		});

		toolBar.add(addButton);

		clearButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("clear.png"),
				ShoppingList.getLocalizedString("clearAllSublistButtonText"),
				ShoppingList.getLocalizedString("clearAllSublistTip"));
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearAll();
			}
		});

		toolBar.add(clearButton);

		checkButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("check.png"),
				ShoppingList.getLocalizedString("checkAllSublistButtonText"),
				ShoppingList.getLocalizedString("checkAllSublistTip"));
		checkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkAll();
			}
		});

		toolBar.add(checkButton);

		toolBar.addSeparator();
		
		editButton = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("edit.png"),
				ShoppingList.getLocalizedString("editSublistButtonText"),
				ShoppingList.getLocalizedString("editSublistTip"),
				KeyEvent.VK_E);

		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editSublist();
			}
		});

		toolBar.add(editButton);

		deleteButton = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("delete.png"),
				ShoppingList.getLocalizedString("deleteSublistButtonText"),
				ShoppingList.getLocalizedString("deleteSublistTip"),
				KeyEvent.VK_D);

		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteSublist();
			}
		});

		toolBar.add(deleteButton);

		// The new sublist button is always available
		newButton = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("new.png"),
				ShoppingList.getLocalizedString("newSublistButtonText"),
				ShoppingList.getLocalizedString("newSublistTip"),
				KeyEvent.VK_N);
		
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newSublist();
			}
		});

		toolBar.add(newButton);

		toolBar.addSeparator();
		
		// The help button is also always available
		helpButton = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("help.png"),
				ShoppingList.getLocalizedString("helpSublistButtonText"),
				ShoppingList.getLocalizedString("helpSublistTip"),
				KeyEvent.VK_H);
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recipeScrollPane.showHelp();
			}
		});

		toolBar.add(helpButton);

		// The quit button is always available; use the Mac OS texts on a Mac
		if(System.getProperty("mrj.version")==null) {
			quitButton = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("quit.png"),
					ShoppingList.getLocalizedString("quitButtonText"),
					ShoppingList.getLocalizedString("quitTip"),
					KeyEvent.VK_X);
		}
		else {
			quitButton = UiUtil.createIconTooltipMnemonicButton(UiUtil.loadIcon("quit.png"),
					ShoppingList.getLocalizedString("quitButtonTextMac"),
					ShoppingList.getLocalizedString("quitTipMac"),
					KeyEvent.VK_X);
		}

		quitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recipeScrollPane.getMainFrame().exitApplication();
			}
		});

		toolBar.add(quitButton);

		// Show the Buy NOW button only in unregistered versions
		if (!ShoppingList.isRegistered()) {
			// When the program is registered, this button is never created and buyNowButton stays
			// null.
			buyNowButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("buyNow.png"),
					ShoppingList.getLocalizedString("buyNowButtonText"),
					ShoppingList.getLocalizedString("buyNowTip"));

			buyNowButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					BuyNowAction.openBuyNowPage();
				}
			});

			toolBar.add(buyNowButton);
		}
	}

	/**
	 * Refresh the status of the toolbar buttons
	 */
	protected void refreshButtons() {
		// Buttons are enabled only with a current sublist, because setButtonsEnabled(true)
		// dereferences it.
		if (currentSublist == null) {
			setButtonsEnabled(false);
		}
		else {
			setButtonsEnabled(true);
		}
	}
	
	/**
	 * Enable or disable the toolbar buttons and update the menus
	 */
	protected void setButtonsEnabled(boolean enabled) {
		addButton.setEnabled(enabled);
		editButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
		clearButton.setEnabled(enabled);
		checkButton.setEnabled(enabled);
		
		// A read-only sublist can still be deleted, cleared and checked; only add and edit are
		// turned off.
		if(enabled && currentSublist.isReadOnly()) {
			// A locked sublist can be neither added nor edited
			addButton.setEnabled(false);
			editButton.setEnabled(false);
		}

		if(enabled) {
			// Update the state of the menus
			recipeScrollPane.setMenuState(true, currentSublist.hasMissing(), currentSublist.isReadOnly());
		}
		else {
			recipeScrollPane.setMenuState(false, false, false);
		}

	}

	/**
	 * Stop any editing in the sublist view
	 */
	public void refreshDetails() {
		sublistView.stopEditing();
	}

	/**
	 * Change the recipe
	 */
	public void setRecipe(Category3 recipe) {
		// Update the recipe
		if (recipeNode != recipe) {
			// The registry profile changes only when a different recipe object is passed. The
			// selection is reapplied either way.
			recipeNode = recipe;
			registry.setProfile(recipe);
		}
		
		// If nothing is selected, clear the view
		if (sublistList.isSelectionEmpty()) {
			clearSelection();
		}
		else {
			currentSublist = sublistList.getSelectedItem();
			displaySublist();
		}
	}

	/**
	 * Load or reload the current sublist and show it in the view
	 */
	public void saveCurrentSublist() throws IOException {
		// Requires a current sublist. The first call loads it; later calls refresh it.
		if (!currentSublist.isReady()) {
			currentSublist.load(true);
		} else {
			currentSublist.refreshAll();
		}
		
		// Reset the root node which might have changed
		sublistView.setRootItem(currentSublist);
	}

	/**
	 * Add checked ingredients to the shopping list
	 */
	public void addCheckedIngredients() {
		// Stop editing before anything else
		sublistView.stopEditing();
		
		// If nothing is checked, warn the user
		if (!currentSublist.hasCheckedItems()) {
			// When nothing is checked, nothing is committed and the main action is not run.
			JOptionPane.showMessageDialog(this,
					ShoppingList.getLocalizedString("recipeNoItemCheckedWarning"));
		}
		else {
			// Pending view edits are committed before the main action so that it sees them.
			sublistView.commitChanges();
			
			recipeScrollPane.runMainAction();
			
			// Confirm that the ingredients have been added
            JOptionPane.showMessageDialog(this,
                    ShoppingList.getLocalizedString("ingredientsAddedWarning"));
        }
	}
	
	/**
	 * Refresh the view unless a reset is pending
	 */
	public void refreshIfChanged() {
		// displaySublist clears the flag before calling this, so a display always refreshes. A
		// call made after a clear or a delete does nothing.
		if (!needsReset) {
			sublistView.refresh();
		}
	}

	/**
	 * Uncheck all items
	 */
	public void clearAll() {
		sublistView.resetChecks();		
	}

	/**
	 * Check all items
	 */
	public void checkAll() {
		sublistView.checkAll();
	}

	/**
	 * Edit the sublist details
	 */
	public void editSublist() {
		recipeScrollPane.openSublist(currentSublist);
	}

	/**
	 * Create a new sublist
	 */
	public void newSublist() {
		try {
			// If the sublist limit is reached, ListException is thrown before the assignment, so
			// the previous current sublist is kept.
			currentSublist = sublistList.advanceSelection();

			// Load the sublist and refresh the display
			saveCurrentSublist();

			// Open the new sublist for editing
			recipeScrollPane.openSublist(currentSublist);
			
			refreshButtons();
		}
		catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
					ShoppingList.getLocalizedString("newRecipeFailedWarning"));
		}
		catch (ListException e) {
			// The maximum number of sublists was reached, display notice
			PurchaseDialog.showPurchaseNotice(
					ShoppingList.getLocalizedString("maxUnregisteredSublistsNbReachedWarning"));
		}
	}

	/**
	 * Delete the current sublist or remove selected sublists if more than
	 * one is selected
	 */
	public void deleteSublist() {
		Recipe[] selectedRecipes = sublistList.getSelectedItems();

		// The single-sublist path acts on currentSublist, not on the selection array, and needs it
		// to be set.
		if (selectedRecipes.length > 1) {
			// Make sure the user wants to delete selected sublists
			if (JOptionPane.showConfirmDialog(this,
					ShoppingList.getLocalizedString("confirmDeleteSelectedSublistsMss"),
					"",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				if (getRegistry().removeRecipes(selectedRecipes)) {
					// Clear the view panel
					sublistView.clearView();
					needsReset = true;
					refreshButtons();
				}
				else {
					JOptionPane.showMessageDialog(this,
							ShoppingList.getLocalizedString("deleteSelectedSublistsFailedWarning"));
				}
			}
		}
		else {
			// Make sure the user wants to delete that sublist
			if (JOptionPane.showConfirmDialog(this,
					ShoppingList.getLocalizedString("confirmDeleteSublistMss1")
						+ currentSublist.getName()
						+ ShoppingList.getLocalizedString("confirmDeleteSublistMss2"),
					"",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				if (getRegistry().removeRecipe(currentSublist)) {
					// After a single delete the current sublist is dropped, so refreshButtons
					// disables the sublist buttons.
					currentSublist = null;
					sublistView.clearView();
					needsReset = true;
					refreshButtons();
				}
				else {
					JOptionPane.showMessageDialog(this,
							ShoppingList.getLocalizedString("deleteSublistFailedWarning"));
				}
			}
		}
	}

	/**
	 * Quit the application
	 */
	public void quit()
	{
		recipeScrollPane.getMainFrame().exitApplication();
	}

	/**
	 * Import a recipe into a new sublist
	 */
	public boolean importRecipe(Category3 fromRecipe) {

		// Ask for the name of the new sublist
		String name = JOptionPane.showInputDialog(this,
				ShoppingList.getLocalizedString("inputSublistTitlePrompt"));
		// A null name means the input dialog was cancelled, and no sublist is created. An empty
		// name still creates one.
		if (name != null) {
			try {
				// Advance the sublist selection
				currentSublist = sublistList.advanceSelection();

				// Set the new sublist's name as selected by the user
				currentSublist.setName(name);

				// Add the merged items of every category
				Enumeration categoryEnum = fromRecipe.children();
				while (categoryEnum.hasMoreElements()) {
					Enumeration itemEnum = ((GroupNode) categoryEnum.nextElement()).children();
					while (itemEnum.hasMoreElements()) {
						ListItem item = (ListItem) itemEnum.nextElement();
						// Only merged items are copied. The item text is used for the preparation,
						// the note and the suffix alike.
						if (item.isMerged()) {
							 ShoppingListItem shoppingItem = currentSublist.addItem(item);

							 String preparedText = item.getText();

							 // Use the item text for the preparation, the note and the suffix
							 shoppingItem.setPreparation(preparedText);
							 shoppingItem.setPreparedNote(preparedText);
							 shoppingItem.setSuffixText(preparedText);
						}
					}
				}

				// Save the new sublist
				currentSublist.save();

				// Listeners are told about the sublist only after it has been saved, and the
				// sublist is then closed.
				recipeScrollPane.notifyListeners(currentSublist);
				
				recipeScrollPane.closeSublist(currentSublist);

				// Save successful
				return true;
			}
			catch (IOException e) {
				// Tell the user in case of failure
				JOptionPane.showMessageDialog(this,
						ShoppingList.getLocalizedString("sublistSaveFailedWarning"));
			}
			catch (ListException e) {
				// The maximum number of sublists was reached, display notice
				PurchaseDialog.showPurchaseNotice(
						ShoppingList.getLocalizedString("maxUnregisteredSublistsNbReachedWarning"));
				return false;
			}
		}
		
		// Reached on cancel and on save failure; true is returned only after a full save.
		return false;
	}
	
	/**
	 * Access the sublist registry
	 */
	protected RecipeList getRegistry() {
		return registry;
	}

	/**
	 * Make a simple 'no selection' panel appear
	 */
	protected void clearSelection() {
		sublistView.clearView();

		currentSublist = null;
		needsReset = true;
		refreshButtons();
	}
	
	/**
	 * Select and display the given sublist
	 */
	public void selectSublist(Recipe sublist) {
		// The list selection is set from the registry index before the sublist is displayed.
		sublistList.setSelectedIndex(registry.indexOfRecipe(sublist));

		// Display the sublist
		currentSublist = sublist;
		displaySublist();
	}

	/**
	 * Display the current sublist
	 */
	public void displaySublist() {
		try {
			// Load the sublist and refresh the display
			saveCurrentSublist();

			// The pending reset is done
			if (needsReset) {
				// The flag is cleared before refreshIfChanged so that the refresh runs within this
				// same call.
				needsReset = false;
			}

			// Repaint first
			sublistView.repaint();

			// Then refresh if needed
			refreshIfChanged();

			// Refresh the toolbar buttons
			refreshButtons();
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(this,
					ShoppingList.getLocalizedString("readSublistFailedWarning"));
		}
	}
}
