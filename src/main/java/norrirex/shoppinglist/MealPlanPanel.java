package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  The Meal Menu mode panel.
 * 
 */
public class MealPlanPanel extends JPanel {
	
	/**
	 * Number format without grouping.
	 */
	private static NumberFormat numberFormat = 
		NumberFormat.getInstance(Locale.ENGLISH);
	static {
		numberFormat.setGroupingUsed(false);
	}

	/** The names of the menu modes.  Built on first use. */
	private static String[] menuModeNames = null;	
	
	/**
	 * The toolbar.
	 */
	private JToolBar toolBar = null;

	/**
	 * Buttons used by this tool bar.
	 */
	private JButton addIngredientsButton, printButton, saveButton, helpButton,
		buyNowButton, nutritionButton, sendButton, quitButton;	
	
	/** The combo box for changing the menu mode. */
	private JComboBox modeComboBox;	
	
	/**
	 * The tabbed pane.
	 */
	private JTabbedPane tabbedPane = null;

	/**
	 * The planner panel holding the date table.
	 */
	private ItemSelectorPanel planner;	
	
	/**
	 * The list of recipes added to the menu. 
	 */
	private MenuRecipePanel menuList;  

	/**
	 * The list used when the calendar tab is not selected.
	 */
	private IngredientList ingredientList; 	
	
	/**
	 * The context for the day panels.
	 */
	private Category3 context;  	
	
	/**
	 * The tab panel showing the menu. 
	 */
	private PrintableListView menuTabPanel;

	/**
	 * The tab panel showing the ingredient list.
	 */
	private SplitTreePane ingredientsTabPanel;

	/**
	 * The main window.
	 */
	private MenuScrollPane mainWindow;

	/**
	 * The shopping list instance.
	 */
	private ShoppingList shoppingList;
	
	/**
	 * A cache manager for non-selected menus.
	 */
	private MenuManager menuCache;
	
	/**
	 * State flags for the menu and ingredients tabs.
	 */
	private boolean menuShown = true, ingredientsShown = true;
	
	/**
	 * The last item selected for display.
	 */
	private Category selectedItem = null;
	
	
	/**
	 * Cached menu items. 
	 */
	private Vector currentItems = null;

	/**
	 * The current menu mode, initially the one configured for startup.
	 */
	int defaultMenuMode = 
		Integer.parseInt(ShoppingList.getPreference("modeAtStartMenu"));

	/** Calendar used in mode calculations. */
	Calendar calendar = Calendar.getInstance();

	/** Map of daily menu views. */
	private Hashtable dayPanels = new Hashtable();
	private Vector dayKeys = new Vector();
	
	/**
	 * Constructor.  Initializes the tool bar which is visible when in
	 * menu mode.
	 */
	public MealPlanPanel(MenuScrollPane mainWindow, Category3 context) {
		this.context = context;
		this.mainWindow = mainWindow;
		this.shoppingList = mainWindow.getMenuHost().getApplication();
		this.menuCache = new MenuManager(context);
		initLayout();
	}

	/**
	 * Sized to the visible area of the main window's viewport.
	 */
	public Dimension getPreferredSize() { 
		return mainWindow.getViewport().getExtentSize();
	}

	/** See getPreferredSize. */
	public Dimension getMinimumSize() {
		return mainWindow.getViewport().getExtentSize();
	}
	
	/** See getPreferredSize. */
	public Dimension getMaximumSize() {
		return mainWindow.getViewport().getExtentSize();
	}


	/**
	 * Initializes the layout of this panel when in menu mode.
	 */
	private void initLayout() {
		setLayout(new BorderLayout());
		
		initToolBar();
		add(toolBar, BorderLayout.NORTH);
		
		//Create the tabbed pane.
		tabbedPane = new JTabbedPane();
		tabbedPane.setBackground(ShoppingList.getMenuBarColor());
		tabbedPane.setOpaque(true);
		
		//Construct the menu tab panel.
		menuTabPanel = new PrintableListView();
		menuTabPanel.setBackground(ShoppingList.panelColor);

		//Construct the ingredients tab panel.
		ingredientsTabPanel = new SplitTreePane();

		//Build the tab pane.
		tabbedPane.addTab(
			ShoppingList.getLocalizedString("menuTab"),
			menuTabPanel);	
		tabbedPane.addTab(
			ShoppingList.getLocalizedString("ingredientsTab"),
			ingredientsTabPanel);

		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				refresh();
				updateButtons();
			}
		});

		tabbedPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, 
			Color.BLACK)); 
		
		menuShown = true; 
		
		//Add tabbed pane to this panel.
		add(tabbedPane, BorderLayout.CENTER);	
	} 

	/**
	 * Return the names for the menu modes that are shown in the
	 * combo box.
	 * 
	 * @return an array of strings suitable for use in a JComboBox.
	 */
	public static String[] menuModeNames() { 
		if (menuModeNames == null) {
			menuModeNames = new String[] {
				ShoppingList.getLocalizedString("singleMenuMode"),
				ShoppingList.getLocalizedString("dailyMenuMode"),
				ShoppingList.getLocalizedString("weeklyMenuMode"),
				ShoppingList.getLocalizedString("monthlyMenuMode"),
				"", "", "", "", "", "", "", "", "", "", "", "", ""
			};

			//Entries for 2 to 14 days.
			for (int i = 2; i < 15; i++) {
				menuModeNames[i + 2] = 
					new StringBuffer().append(String.valueOf(i)).
						append(ShoppingList.getLocalizedString("daysMenuMode")).
						toString();
			}
		} 
		
 		return menuModeNames;
	}

	
	/**
	 * Clears the views of the ingredients tab, and builds them again if the tab shows.
	 */
	public void clearIngredients() {
		ingredientsTabPanel.clearViews();
		refreshIngredientsTab();
	}
	
	/**
	 * Looks up the lists and installs the listeners on them.
	 */
	public void initModels() {
		menuList = shoppingList.getMenuListPanel(); 
		planner = shoppingList.getLibraryPanel();
		planner.getTable().addListener(new CommandTask() {
			public void execute() { 
				if (getPlanner(MealPlanPanel.this).getTable().hasSelection()) {
					String key = getPlanner(MealPlanPanel.this).
						getTable().getSelectedDateKey();
					removeDayPanel(key);
				}
				
				//Only use if in menu mode.
				if (getFrame(MealPlanPanel.this).
					getMenuHost().getCurrentTab() == 5) {
					refresh();
				}
			}
			public boolean executeWithArgs(Object[] args) {return false;}
		});
		
		menuList.addListener(new MenuActionHandler() {
			public void onCreate() {
				if (getShoppingList(MealPlanPanel.this).isCalendarTabSelected() && 
					getFrame(MealPlanPanel.this).getMenuHost().getCurrentTab() 
					== 5) {
					if (defaultMenuMode == 0) refresh();
					else updateSelection(); 
				}
			}
			public void onRename() {}
			public void onDelete() {}
			public void onExport() { if (getShoppingList(MealPlanPanel.this).
				isCalendarTabSelected()) refresh(); }
			public void onLock() { if (getShoppingList(MealPlanPanel.this).
				isCalendarTabSelected()) refresh(); }
			public void onEditInfo() { if 
				(getShoppingList(MealPlanPanel.this).
				isCalendarTabSelected()) refresh(); }
			public void onShowInfo() { if 
				(getShoppingList(MealPlanPanel.this).
				isCalendarTabSelected()) refresh(); }
		});	 
		ingredientList = shoppingList.getCalendarList();
		ingredientList.addListener(new MenuActionHandler() {
			public void onCreate() {
				if (!getShoppingList(MealPlanPanel.this).isCalendarTabSelected() && 
					getFrame(MealPlanPanel.this).getMenuHost().getCurrentTab() 
					== 5) refresh(); 
			}
			public void onRename() {}
			public void onDelete() {}
			public void onExport() { if (!getShoppingList(MealPlanPanel.this).
				isCalendarTabSelected()) refresh(); }
			public void onLock() { if (!getShoppingList(MealPlanPanel.this).
				isCalendarTabSelected()) refresh(); }
			public void onEditInfo() { if 
				(!getShoppingList(MealPlanPanel.this).
				isCalendarTabSelected()) refresh(); }
			public void onShowInfo() { if 
				(!getShoppingList(MealPlanPanel.this).
				isCalendarTabSelected()) refresh(); }
		});	 		
	}

	
	/**
	 * Refresh the selection and both tabs.
	 */
	public void refresh() { 
		updateSelection(); 
		refreshMenuTab();
		refreshIngredientsTab();
	}

	
	/**
	 * Refresh ingredient tab, only if it is selected.
	 */
	public void refreshIngredientsTab() { 
		if (isMenuMode() && isIngredientsTabSelected()) { 
			if (menuList == null) initModels();
			if (hasMenuItems()) {
				ingredientsTabPanel.setItems(getCurrentMenuItems());
				ingredientsTabPanel.refresh();
			} else { 
				showIngredients();
			}
			updateButtons();
		}
	}

	/**
	 * Refresh menu tab, only if it is selected.
	 */
	public void refreshMenuTab() { 
		if (isMenuMode() && isMenuTabSelected()) { 
			if (menuList == null) initModels();
			getCurrentMenuItems(); 
			if (!hasMenuItems()) {
				hideMenu();
			} else {
				showMenu();
			} 
			updateButtons();
		}
	}	


	/**
	 * Updates the selected item from the active list.
	 */
	public void updateSelection() {
		if (menuList == null) initModels();
		Category g = null;
		if (shoppingList.isCalendarTabSelected() && 
			 menuList.hasChapterSelection())
			g = menuList.getSelectedChapter(); 
		else if (!shoppingList.isCalendarTabSelected() && 
			 ingredientList.hasChapterSelection())
			g = ((SubEntry)ingredientList.getSelectedChapter()).getParent();

		//Permit de-selection.
		selectedItem = g;

		updateButtons();
	}
	
	/**
	 * Returns daily view panel, or creates it and registers it
	 * if required.
	 */
	public CategoryNode getDayPanel(Calendar calendar) {
		String key = CalendarTable.formatDateKey(calendar); 
		if (dayPanels.containsKey(key)) return (CategoryNode)dayPanels.get(key);
		else {
			CategoryNode w = new CategoryNode(context, calendar);
			dayPanels.put(key, w);
			dayKeys.add(key);
			return w;
		}
	}

	/**
	 * Releases the oldest cached day panels beyond 35.
	 */
	public void trimDayCache() {
		while (dayKeys.size() > 35) {
			String key = (String)dayKeys.get(0);
			if (dayPanels.containsKey(key)) {
				((CategoryNode)dayPanels.get(key)).release();
				dayPanels.remove(key);
			}
			dayKeys.remove(key);
		}
	}

	/**
	 * Handle date removal by removing the associated panel.
	 */
	public void removeDayPanel(String key) {
		if (dayPanels.containsKey(key)) {
			((CategoryNode)dayPanels.get(key)).release();
			dayPanels.remove(key);
			dayKeys.remove(key);
		}
	}

	/**
	 * Update cached view context.
	 */
	public void updateDayContext(Category3 y) {
		Enumeration e = dayPanels.elements();
		while (e.hasMoreElements()) {
			CategoryNode w = (CategoryNode)e.nextElement();
			w.getTable().setContext(y);
		}
	}

	
	/**
	 * Return the menu items appropriate to the currently selected
	 * date and menu mode.
	 */
	public Vector getCurrentMenuItems() { 	
		if (shoppingList.isCalendarTabSelected()) {
			if (shoppingList.getLibraryPanel().getTable().hasSelection()) {
				if (defaultMenuMode == 0) {
					Vector vector = new Vector();
					if (menuList.hasChapterSelection())
						vector = menuList.getSelectedChapter();
					currentItems = vector;
				} else if (defaultMenuMode == 1) {
					calendar.setTime(shoppingList.getLibraryPanel().getTable().getDate());
					currentItems = new CategoryNode(context, calendar, menuCache);
				} else if (defaultMenuMode == 2) {
					int week = 0;
					switch (Integer.parseInt(
						ShoppingList.getPreference("firstDayWeek"))) {
						case (0) : week = Calendar.SUNDAY; break;
						case (1) : week = Calendar.MONDAY; break;
						case (2) : week = Calendar.TUESDAY; break;
						case (3) : week = Calendar.WEDNESDAY; break;
						case (4) : week = Calendar.THURSDAY; break;
						case (5) : week = Calendar.FRIDAY; break;
						case (6) : week = Calendar.SATURDAY; break;
					}
					calendar.setFirstDayOfWeek(week);
					calendar.setTime(shoppingList.getLibraryPanel().getTable().getDate());
					calendar.set(Calendar.DAY_OF_WEEK, week);
					currentItems = new Vector();
					trimDayCache();
					for (int i = 0; i < 7; i ++) {
						if (CalendarTable.formatDateKey(calendar).equals(
							shoppingList.getLibraryPanel().getTable().getSelectedDateKey()))
							currentItems.add(
								new CategoryNode(context, calendar, menuCache));
						else currentItems.add(getDayPanel(calendar));
						calendar.set(Calendar.DATE, 
							calendar.get(Calendar.DATE) + 1);
					}
				} else if (defaultMenuMode == 3) {
					//Start on first day of this month.
					calendar.setTime(
						shoppingList.getLibraryPanel().getTable().getDate());
					calendar.set(Calendar.DAY_OF_MONTH, 1); 
					currentItems = new Vector();
					trimDayCache();
					int length = calendar.getActualMaximum(
						Calendar.DAY_OF_MONTH);
					for (int i = 0; i < length; i ++) {
						if (CalendarTable.formatDateKey(calendar).equals(
							shoppingList.getLibraryPanel().getTable().getSelectedDateKey()))
							currentItems.add(
								new CategoryNode(context, calendar, menuCache));
						else currentItems.add(getDayPanel(calendar));
						calendar.set(Calendar.DATE, 
							calendar.get(Calendar.DATE) + 1);
					}
				} else {
					calendar.setTime(shoppingList.getLibraryPanel().getTable().getDate());
					currentItems = new Vector();
					trimDayCache();
					//Modes from 4 on cover 2 to 14 days.
					int length = defaultMenuMode - 4 + 2;
					for (int i = 0; i < length; i ++) { 
						if (CalendarTable.formatDateKey(calendar).equals(
							shoppingList.getLibraryPanel().getTable().getSelectedDateKey()))
							currentItems.add(
								new CategoryNode(context, calendar, menuCache));
						else currentItems.add(getDayPanel(calendar));
						calendar.set(Calendar.DATE, 
							calendar.get(Calendar.DATE) + 1);	
					}
				} 
			} else currentItems = new Vector();
		} else { //Library list.
			if (ingredientList.hasChapterSelection())
				currentItems = (Category)
					ingredientList.getMenuManager().getMenus().get(0);
			else currentItems = new Vector();		
		}
		
		//Handle empty days at top level.
		pruneEmpty(currentItems);
			
		return currentItems;
	}
	
	/**
	 * Recursively remove empty nested vectors, leaving categories
	 * untouched. Returns true if the given vector is empty.
	 */
	private boolean pruneEmpty(Vector vector) {
		if (!(vector instanceof Category)) {
			for (int i = vector.size() - 1; i >= 0; i --) {
				Object o = vector.get(i);
				if (o instanceof Vector) {
					if (pruneEmpty((Vector)o)) 
						vector.remove(i);
				}
			}
		}
		return vector.size() == 0;
	}
	
	/**
	 * Create the tool bar with the mode selector and the action buttons.
	 */
	private void initToolBar() {
		
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBackground(ShoppingList.getMenuBarColor());
		
		//Mode selector.
		modeComboBox = new FixedWidthComboBox(menuModeNames(), 110);	
		modeComboBox.setSelectedIndex(defaultMenuMode);
		modeComboBox.setBackground(ShoppingList.getMenuBarColor());
		modeComboBox.getEditor().getEditorComponent()
			.setBackground(Color.WHITE);
		modeComboBox.setEditable(false);
		modeComboBox.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				MealPlanPanel.this.onModeChanged();
			}
		});
		
		//Panel holding the prompt and the combo box.
		GridBagPanel g = new GridBagPanel() {
			public Dimension getMaximumSize() {  
				return new Dimension(getPreferredSize().width, 
					super.getMaximumSize().height);
		    }
		};
		g.setOpaque(false);
		g.addComponentWithInsets(new JLabel(
			ShoppingList.getLocalizedString("menuModePrompt")), 
			0, 1, 1, 1, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.NONE);
		JPanel filler = new JPanel();
		filler.setOpaque(false);
		g.addComponent(filler, 
			1, 0, 1, 1, 0, 0, 0.0, 1.0, GridBagConstraints.VERTICAL);
		g.addComponent(modeComboBox, 
			1, 1, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.NONE);
		filler = new JPanel();
		filler.setOpaque(false);
		g.addComponent(filler, 
			1, 2, 1, 1, 0, 0, 0.0, 1.0, GridBagConstraints.VERTICAL);
		toolBar.add(g);
		
		//Separator.
		toolBar.addSeparator();
		
		//Ingredient add button
		addIngredientsButton = UiUtil.createIconTooltipMnemonicButton(
			UiUtil.loadIcon("add.png"),
			ShoppingList.getLocalizedString("addIngredientsRecipeButtonText"),
			ShoppingList.getLocalizedString("addIngredientsTip"),
			KeyEvent.VK_A);
		addIngredientsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MealPlanPanel.this.addIngredientsToList();
			}
		});
		toolBar.add(addIngredientsButton);	
		
		//Menu print button
		printButton = UiUtil.createIconTooltipMnemonicButton(
			UiUtil.loadIcon("print.png"),
			ShoppingList.getLocalizedString("printMenuButtonText"),
			ShoppingList.getLocalizedString("printMenuTip"),
			KeyEvent.VK_P);
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MealPlanPanel.this.printMenu();
			}
		});
		toolBar.add(printButton);
		
		//Menu send button
		sendButton = UiUtil.createIconTooltipMnemonicButton(
			UiUtil.loadIcon("send.png"),
			ShoppingList.getLocalizedString("sendMenuButtonText"),
			ShoppingList.getLocalizedString("sendMenuTip"),
			KeyEvent.VK_D);
		sendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MealPlanPanel.this.sendMenu();
			}
		});  
		toolBar.add(sendButton);   
		
		//View Nutrition button.
		nutritionButton = UiUtil.createIconTooltipMnemonicButton(
			UiUtil.loadIcon("nutrition.png"),
			ShoppingList.getLocalizedString("nutritionMenuButtonText"),
			ShoppingList.getLocalizedString("nutritionMenuTip"),
			KeyEvent.VK_F);
		nutritionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MealPlanPanel.this.showNutrition();
			}
		});
		toolBar.add(nutritionButton);
		
		//Save button.
		saveButton = UiUtil.createIconTooltipMnemonicButton(
			UiUtil.loadIcon("save.png"),
			ShoppingList.getLocalizedString("saveMenuButtonText"),
			ShoppingList.getLocalizedString("saveMenuTip"),
			KeyEvent.VK_S);
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MealPlanPanel.this.saveMenu();
			}
		});
		toolBar.add(saveButton);
		
		toolBar.addSeparator();	
	
		helpButton = UiUtil.createIconTooltipMnemonicButton(
			UiUtil.loadIcon("help.png"),
			ShoppingList.getLocalizedString("helpRecipeButtonText"),
			ShoppingList.getLocalizedString("helpMenuTip"),
			KeyEvent.VK_H);  
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getFrame(MealPlanPanel.this).closeHelp();
			}
		});
		toolBar.add(helpButton); 		
		
		//Quit button, with Mac-specific text when running on a Mac.
		if (System.getProperty("mrj.version") == null)	{
			quitButton = UiUtil.createIconTooltipMnemonicButton(
				UiUtil.loadIcon("quit.png"),
				ShoppingList.getLocalizedString("quitButtonText"),
				ShoppingList.getLocalizedString("quitTip"),
				KeyEvent.VK_X);
		} else {
			//OSX
			quitButton = UiUtil.createIconTooltipMnemonicButton(
				UiUtil.loadIcon("quit.png"),
				ShoppingList.getLocalizedString("quitButtonTextMac"),
				ShoppingList.getLocalizedString("quitTipMac"),
				KeyEvent.VK_X);
		}
		quitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getFrame(MealPlanPanel.this).getMenuHost().exitApplication();
			}
		});
		toolBar.add(quitButton);		


		//Buy now button, only if not registered.
		if (!ShoppingList.isRegistered())	{
			buyNowButton = UiUtil.createIconTooltipButton(
				UiUtil.loadIcon("buyNow.png"),
				ShoppingList.getLocalizedString("buyNowButtonText"),
				ShoppingList.getLocalizedString("buyNowTip"));
			buyNowButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					BuyNowAction.openBuyNowPage();
				}
			});	
			toolBar.add(buyNowButton); 		
		}
	
		//Filler taking up the remaining space.
		GridBagPanel g1 = new GridBagPanel();
		g1.setOpaque(false);
		JPanel filler2 = new JPanel();
		filler2.setOpaque(false); 
		g1.addComponent(filler2, 
			0, 0, 1, 1, 0, 0, 1.0, 1.0, GridBagConstraints.BOTH);
		toolBar.add(g1); 
	}
	
	
	/**
	 * Returns TRUE if the currently selected tab has items.
	 * This is used to determine if action on those items is possible
	 * for purposes such as saving or printing.
	 */
	public boolean hasMenuItems() {
		if (shoppingList.isCalendarTabSelected()) 
			if (shoppingList.getLibraryPanel().getTable().hasSelection())
				if (defaultMenuMode == 0)
					return menuList.hasChapterSelection();
				else return true;
			else return false;												 
		else return ingredientList.hasChapterSelection();
	}
	
	/**
	 * Returns true if a date is selected in the planner, or, when the
	 * calendar tab is not selected, if the list has items.
	 */
	public boolean isPlanEnabled() {
		if (shoppingList.isCalendarTabSelected()) 
			return shoppingList.getLibraryPanel().getTable().hasSelection();
	 	else return ingredientList.hasChapterSelection();
	}
		
	
	
	/**
	 * Returns true if node-based operations can be performed.
	 */
	private boolean hasSelectedItem() { 
		return selectedItem != null;
	}
	
	/** 
	 * Returns true if the current selected item is locked.
	 */
	public boolean isSelectedLocked() {
		if (selectedItem != null) return selectedItem.isLocked();
		else return false;
	}
	
	
	/**
	 * Update menu buttons in response to validation changes.
	 */
	protected void updateButtons() {
		setButtonStates(hasMenuItems(), isPlanEnabled(), hasSelectedItem(), 
			isIngredientsTabSelected());
	}
	
	/**
	 * Set the current menu buttons and state.
	 */
	protected void setButtonStates(boolean hasItems, boolean isPlanEnabled,
		boolean hasSelectedItem, boolean ingredientsTabActive) {
		addIngredientsButton.setEnabled(hasItems);
		saveButton.setEnabled(isPlanEnabled);
		nutritionButton.setEnabled(hasSelectedItem);
		printButton.setEnabled(hasItems);
		sendButton.setEnabled(hasItems);
		if (isSelectedLocked()) {
			addIngredientsButton.setEnabled(false);
			printButton.setEnabled(false);
			sendButton.setEnabled(false);
			nutritionButton.setEnabled(false);
		}

		//If menus are not enabled, we've got to guard all calls.
		if (isPlanEnabled) {
			mainWindow.setMenuState(
				  hasItems
				, isPlanEnabled
				, hasSelectedItem
				, ingredientsTabActive
				, isMenuTabSelected()
				, isSelectedLocked()
			);
		} else {
			mainWindow.setMenuState(
				  false
				, false
				, false
				, false
				, false
				, false
			);
		}
	}


	
	/**
	 * Resets the context of this panel, its cache and the day panels.
	 */
	public void setContext(Category3 p) {
		context = p;
		if (menuCache != null) menuCache.setContext(p);
		updateDayContext(p);
	}
	
	
	/**
	 * Event handler for the nutrition button.
	 */
	public void showNutrition() {
		//Launch nutrition information for current menu item.
		new NutritionFrame(
			selectedItem, 
			selectedItem.getName(),
			ShoppingList.getResourceLocale(),
			selectedItem.getCount());
	}

	
	
	/**
	 * Add the checked ingredients to the current list.
	 */ 
	public void addIngredientsToList() {
		if (isMenuTabSelected()) { 
			ingredientsTabPanel.clearViews();	
			ingredientsTabPanel.setItems(getCurrentMenuItems());
			ingredientsTabPanel.refresh();
		}
		
		if (!ingredientsTabPanel.hasSelection()) {
			JOptionPane.showMessageDialog(this,
				ShoppingList.getLocalizedString(
				"recipeNoItemCheckedWarning"));
		} else {
			ingredientsTabPanel.expandAll();
			mainWindow.notifyMenuChanged();
			JOptionPane.showMessageDialog(this,
				ShoppingList.getLocalizedString(
				"ingredientsAddedWarning"));
		}
	}	
	
	/**
	 * Return the non-heading items in the active list.
	 */
	public Recipe[] getIngredientItems() {
		Recipe[] items = null;
		if (shoppingList.isCalendarTabSelected()) 
			items = menuList.getRecipes();
		else items = ingredientList.getRecipes();
		int length = 0;
		for (int i = 0; i < items.length; i ++) {
			if (!(items[i] instanceof ReadOnlyRecipe)) length ++;
		}
		Recipe[] copy = new Recipe[length];
		int ndx = 0;
		for (int i = 0; i < items.length; i ++) {
			if (!(items[i] instanceof ReadOnlyRecipe)) 
				copy[ndx ++] = items[i];
		} 
		return copy;
	}
	
	/**
	 * Print the current menu.
	 */
	public void printMenu() { 
		RecipeExporter.printMenus(currentItems); 
	}
	
	/**
	 * Send the current menu.
	 */
	public void sendMenu() {
		RecipeExporter.emailMenus(currentItems);
	} 
	
	/**
	 * Save the menu list.
	 */
	public void saveMenu() {
		shoppingList.getMenuListPanel().saveMenus();
	}
	
	/**
	 * Quit the application.
	 */
	public void quit() {
		mainWindow.getMenuHost().exitApplication();
	}

	/**
	 * On a drop down list change for the menu mode.
	 */
	public void onModeChanged() {
		defaultMenuMode = modeComboBox.getSelectedIndex();
		shoppingList.getLibraryPanel().getTable().setMode(defaultMenuMode);
		refresh();
	}
	
	/**
	 * Access menu cache for other components that need to know
	 * what's in the cache.
	 */
	protected MenuManager getCache() {
		return menuCache;
	}

	/**
	 * Show the ingredients tab in its empty state.
	 */
	protected void showIngredients() {
		ingredientsTabPanel.clearViews();
		ingredientsShown = true;
		updateButtons();
	}

	/**
	 * Show the current items in the menu tab.
	 */
	protected void showMenu() {
		menuShown = false;
		menuTabPanel.setItems(currentItems);
		menuTabPanel.rebuild();
	}

	/**
	 * Clear the menu tab's viewport.
	 */
	 protected void hideMenu() {
		menuTabPanel.clearViewport();
		menuShown = true;
	 }
	
	/**
	 * Returns true if the host is in menu mode (mode 5).
	 */
	public boolean isMenuMode() { 
		return mainWindow.getMenuHost().getCurrentTab() == 5;
	} 
	
	/**
	 * True if the ingredients tab (index 1) is the selected one.
	 */
	public boolean isIngredientsTabSelected() {
		return tabbedPane.getSelectedIndex() == 1;
	}

	/**
	 * True if the menu tab (index 0) is the selected one.
	 */
	public boolean isMenuTabSelected() {
		return tabbedPane.getSelectedIndex() == 0;
	}	


	static ItemSelectorPanel getPlanner(MealPlanPanel v) {
		return v.planner;
	}

	static MenuScrollPane getFrame(MealPlanPanel v) {
		return v.mainWindow;
	}

	static ShoppingList getShoppingList(MealPlanPanel v) {
		return v.shoppingList;
	}
}
