/*
 * Hosts the application's main tabs and, as the user moves between them, swaps the frame's menu
 * bar, title and sidebar. Tabs are addressed by tab numbers 0 to 6, which index tabTitles, and
 * tabOrdinals converts these to pane indices; tab 0 gets no pane. All panels share the shopping
 * list panel's document. When that panel calls perform, every tab is flagged, and each show method
 * pushes the document into its panel on the next visit and then clears its flag. The change
 * listener first runs the leave hook of lastTab and then the show method of the newly selected
 * tab. Exit, the preferences reset and the id renumbering behind the reset are also handled here.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainTabbedPane extends JTabbedPane implements Perform {
	/*
	 * Titles of all tabs, indexed by tab number. The inventory tab (0)
	 * is not added to the pane.
	 */
	public static final String[] tabTitles = new String[] {
		ShoppingList.getLocalizedString("inventoryTabTitle"),
		ShoppingList.getLocalizedString("shoppingListTabTitle"),
		ShoppingList.getLocalizedString("sublistManagerTabTitle"),
		ShoppingList.getLocalizedString("recipeManagerTabTitle"),
		ShoppingList.getLocalizedString("directAccessTabTitle"),
		ShoppingList.getLocalizedString("menuTabTitle"),
		ShoppingList.getLocalizedString("browserTabTitle"),
	};
	/*
	 * tabOrdinals maps tab numbers (indices into tabTitles) to the actual
	 * indices of the tabs in the JTabbedPane; -1 for tabs that are not added.
	 */
	private int[] tabOrdinals = new int[tabTitles.length];
	/**
	 * Per tab number, true from perform until that tab's show method has reloaded its panel from
	 * the document; only entries 0, 2, 3, 4 and 5 are ever checked.
	 */
	private boolean[] tabNeedsRefresh = new boolean[tabTitles.length];
	/**
	 * Number of tabs added to the pane, 6 after initTabs.
	 */
	private int ordinalCount = 0;
	/**
	 * Static, so one notifier is shared by every instance; it hears tab switches and lock changes.
	 */
	protected static final TabStateNotifier tabStateNotifier = new TabStateNotifier();
	private ShoppingList application = null;
	private MainScrollPane inventoryPanel = null;
	private ListEditorPanel shoppingListPanel = null;
	private ListScrollPane sublistPanel = null;
	private RecipeTabPane recipePanel = null;
	private MainScrollPane2 directAccessPanel = null;
	private MenuScrollPane menuPanel = null;
	private BrowserPanel browserPanel = null;
	/**
	 * True between disableTabs and enableTabs.
	 */
	private boolean locked = false;
	/**
	 * Tab number, not pane index, of the tab shown last; -1 until the first switch, which the
	 * leave hook ignores.
	 */
	private int lastTab = -1;
	/**
	 * Built once by createWindowMenu and shared by every Window menu it returns, so enabling or
	 * disabling it affects all of them.
	 */
	Action calendarAction = null;
	/**
	 * Sidebar state saved by beginModalEdit so that endModalEdit reopens the sidebar only if it
	 * was open.
	 */
	boolean calendarWasVisible = false;

	public MainTabbedPane(ShoppingList app) {
		super();
		// Filled with -1 before initTabs so that tab 0, which never gets a pane, stays unmapped.
		Arrays.fill(tabOrdinals, -1);
		Arrays.fill(tabNeedsRefresh, false);
		ordinalCount = 0;
		inventoryPanel = null;
		menuPanel = null;
		locked = false;
		lastTab = -1;
		calendarAction = null;
		calendarWasVisible = false;
		setBackground(ShoppingList.getMenuBarColor());
		setOpaque(true);
		application = app;
		initTabs();
		registerResetShortcut();
		// MacAppListener is created only when the mrj.version system property is set.
		if(System.getProperty("mrj.version") != null)
			new MacAppListener(this);
	}
	
	/**
	 * Leaves out the inventory title and keeps the same order as getTabOrdinals, so entry k of one
	 * pairs with entry k of the other.
	 */
	public static String[] getTabTitles() {
		return new String[] {
			tabTitles[1],	// shoppingListTabTitle
			tabTitles[2],	// sublistManagerTabTitle
			tabTitles[3],	// recipeManagerTabTitle
			tabTitles[4],	// directAccessTabTitle
			tabTitles[5],	// menuTabTitle
			tabTitles[6]	// browserTabTitle
		};
	}
	
	public static int[] getTabOrdinals() {
		return new int[] {1,2,3,4,5,6};
	}
	
	/**
	 * Gives tab numbers 1 to 6 the pane indices 0 to 5 in the same order as the addTab calls
	 * below; if one order changes without the other, fromOrdinal and toOrdinal point at the wrong
	 * panel.
	 */
	private void initTabs() {
		ordinalCount = 0;
		tabOrdinals[1] = ordinalCount++;
		tabOrdinals[2] = ordinalCount++;
		tabOrdinals[3] = ordinalCount++;
		tabOrdinals[4] = ordinalCount++;
		tabOrdinals[5] = ordinalCount++;
		tabOrdinals[6] = ordinalCount++;
		shoppingListPanel = new ListEditorPanel(this);
		// Registering this pane as the shopping list panel's Perform listener is what makes its
		// document changes flag the other tabs through perform.
		shoppingListPanel.addListener(this);
		// Each other panel receives the same document object at construction.
		sublistPanel = new ListScrollPane(this, shoppingListPanel.getDocument());
		recipePanel = new RecipeTabPane(this, shoppingListPanel.getDocument());
		directAccessPanel = new MainScrollPane2(this, shoppingListPanel.getDocument());
		menuPanel = new MenuScrollPane(this, shoppingListPanel.getDocument());
		browserPanel = new BrowserPanel(this);
		addTab(tabTitles[1], shoppingListPanel);
		addTab(tabTitles[2], sublistPanel);
		addTab(tabTitles[3], recipePanel);
		addTab(tabTitles[4], directAccessPanel);
		addTab(tabTitles[5], menuPanel);
		addTab(tabTitles[6], browserPanel);
		// The listener is added only after all tabs exist, so adding them cannot run any show
		// method.
		addChangeListener(new ChangeListener() {
			private final MainTabbedPane pane;
			{
				pane = MainTabbedPane.this;
			}
			public void stateChanged(ChangeEvent e) {
				// The leave hook must run before lastTab is overwritten below, because it reads
				// the tab being left.
				notifyTabLeave(pane, getLastTab(pane));
				// Leaving the shopping list, recipe, direct access or menu tab passes a pending
				// document to the menu panel and refreshes the application's lists.
				if(getLastTab(pane)==3 || getLastTab(pane)==4 || getLastTab(pane)==5 || getLastTab(pane)==1) {
					if(getTabsNeedRefreshOf(pane)[5]) {
						getMenuPanelOf(pane).setContext(getShoppingListPanelOf(pane).getDocument());
						getTabsNeedRefreshOf(pane)[5] = false;
					}
					getApplicationOf(pane).refreshLists();
				}
				// Pane index converted to a tab number, e.g. pane index 4 gives tab 5, the menu
				// tab; tab 1, or -1 when nothing is selected, takes the final shopping list
				// branch.
				int index = pane.getCurrentTab();
				if(index == 0) {
					showInventoryTabOf(pane);
					setLastTab(pane, 0);
				} else if(index == 2) {
					showSublistTabOf(pane);
					setLastTab(pane, 2);
				} else if(index == 3) {
					showRecipeTabOf(pane);
					setLastTab(pane, 3);
				} else if(index == 4) {
					showDirectAccessTabOf(pane);
					setLastTab(pane, 4);
				} else if(index == 5) {
					showMenuTabOf(pane);
					setLastTab(pane, 5);
				} else if(index == 6) {
					showBrowserTabOf(pane);
					setLastTab(pane, 6);
				} else {
					showShoppingListTabOf(pane);
					setLastTab(pane, 1);
				}
				// Listeners receive the tab number, not the pane index.
				tabStateNotifier.fireTabChanged(index);
				pane.requestFocus();
			}
		});
	}

	public void selectStartTab() {
		// The preference is parsed as an int, so a non-numeric value throws NumberFormatException
		// and a value outside 0 to 6 does nothing. The show method is also called directly because
		// selecting the tab that is already selected fires no change event, which would leave the
		// menu bar and title unset.
		switch(Integer.parseInt(ShoppingList.getPreference("startTabIndex"))) {
			// The inventory has no pane, so 0 falls through to the shopping list.
			case 0: // Inventory tab
			case 1:
				selectTab(1);
				showShoppingListTab();
				lastTab = 1;
				break;
			case 2:
				selectTab(2);
				showSublistTab();
				lastTab = 2;
				break;
			case 3:
				selectTab(3);
				showRecipeTab();
				lastTab = 3;
				break;
			case 4:
				selectTab(4);
				showDirectAccessTab();
				lastTab = 4;
				break;
			case 5:
				selectTab(5);
				showMenuTab();
				lastTab = 5;
				break;
			case 6:
				selectTab(6);
				showBrowserTab();
				lastTab = 6;
				break;
			default:
				break;
		}
	}

	private void registerResetShortcut() {
		// The shortcut is the menu shortcut modifier plus Shift plus K. Binding it
		// WHEN_IN_FOCUSED_WINDOW makes it fire wherever focus is in the window. The calendar
		// action uses the same key without Shift.
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_K,
			Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()+InputEvent.SHIFT_MASK);
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "resetPreferences");
		getActionMap().put("resetPreferences", new AbstractAction() {
			private final MainTabbedPane pane;
			{
				pane = MainTabbedPane.this;
			}
			public void actionPerformed(ActionEvent e) {
				pane.resetPreferences();
			}
		});
	}
	
	protected void markShoppingListDirty() {
		shoppingListPanel.setModified(true);
	}

	/**
	 * Each tab sets its own title, except the shopping list tab, whose panel builds the title
	 * itself.
	 */
	protected void updateWindowTitle() {
		int index = getCurrentTab();
		if(index == 0) {
			getApplication().setTitle(inventoryPanel.getTitle());
		} else if(index == 2) {
			getApplication().setTitle(ShoppingList.menuAppName+" - "+ShoppingList.getLocalizedString("sublistManagerTitle"));
		} else if(index == 3) {
			getApplication().setTitle(recipePanel.getTitle());
		} else if(index == 4) {
			getApplication().setTitle(ShoppingList.menuAppName+" - "+ShoppingList.getLocalizedString("directAccessTitle"));
		} else if(index == 5) {
			getApplication().setTitle(menuPanel.getMenuTitle());
		} else if(index == 6) {
			getApplication().setTitle(ShoppingList.menuAppName+" - "+ShoppingList.getLocalizedString("browserManagerTitle"));
		} else {
			shoppingListPanel.updateTitle();
		}
	}
	
	public void setMenuBar(JMenuBar menu) {
		application.setJMenuBar(menu);
		// Validate and repaint make the replaced menu bar appear at once.
		application.getRootPane().validate();
		application.getRootPane().repaint();
	}
	
	/**
	 * Called back by the shopping list panel. It flags every tab, 5 included, and also updates the
	 * menu panel at once.
	 */
	public void perform() {
		// mark every tab for refresh and pass the current document to the menu list
		Arrays.fill(tabNeedsRefresh, true);
		menuPanel.setContext(shoppingListPanel.getDocument());
	}
	
	private void showInventoryTab() {
		setMenuBar(inventoryPanel.getMenuBar());
		updateWindowTitle();
		if(tabNeedsRefresh[0]) {
			inventoryPanel.setItem(shoppingListPanel.getDocument());
			tabNeedsRefresh[0] = false;
		}
		inventoryPanel.reload();
	}

	private void showShoppingListTab() {
		setMenuBar(shoppingListPanel.getMenuBar());
		updateWindowTitle();
		// Restores the selection that onTabLeave saved when the tab was left.
		shoppingListPanel.restoreSelection();
	}

	private void showSublistTab() {
		setMenuBar(sublistPanel.getListMenuBar());
		updateWindowTitle();
		if(tabNeedsRefresh[2]) {
			sublistPanel.setDocument(shoppingListPanel.getDocument());
			tabNeedsRefresh[2] = false;
		}
		sublistPanel.refreshActive();
	}
	
	private void showRecipeTab() {
		setMenuBar(recipePanel.getMenuBar());
		updateWindowTitle();
		if(tabNeedsRefresh[3]) {
			recipePanel.setItem(shoppingListPanel.getDocument());
			tabNeedsRefresh[3] = false;
		}
		recipePanel.refreshCurrent();
	}
	
	private void showDirectAccessTab() {
		setMenuBar(directAccessPanel.getMenuBar());
		updateWindowTitle();
		if(tabNeedsRefresh[4]) {
			directAccessPanel.setList(shoppingListPanel.getDocument());
			tabNeedsRefresh[4] = false;
		}
		directAccessPanel.reloadList();
	}
	
	private void showMenuTab() {
		setMenuBar(menuPanel.getMenuBar());
		updateWindowTitle();
		if(tabNeedsRefresh[5]) {
			menuPanel.setContext(shoppingListPanel.getDocument());
			tabNeedsRefresh[5] = false;
		}
		// Showing the menu tab always opens the sidebar.
		getApplication().showSidebar();
		menuPanel.clearSelection();
	}
	
	private void showBrowserTab() {
		setMenuBar(browserPanel.getMenuBar());
		updateWindowTitle();
		browserPanel.goHomeIfEmpty();
	}

	public HelpMenu createHelpMenu(String title) {
		return new HelpMenu(ShoppingList.getLocalizedString("helpMenu"), this, title);
	}

	public EditMenu createEditMenu() {
		return new EditMenu(ShoppingList.getLocalizedString("editMenu"), this);
	}
	
	public SelectionMenu createWindowMenu() {
		// The one-element array lets both the action and its divider listener read and change the
		// sidebar state. Its first value comes from whether the sidebar is open when the action is
		// built.
		if(calendarAction == null) {
			final boolean[] sidebarClosed = new boolean[1];
			calendarAction = new AbstractAction(){
				private final MainTabbedPane pane;
				{
					pane = MainTabbedPane.this;
					sidebarClosed[0] = !getApplication().isSidebarOpen();
					if(!sidebarClosed[0])
						setName(ShoppingList.getLocalizedString("hideCalendarMenuItem"));
					else
						setName(ShoppingList.getLocalizedString("showCalendarMenuItem"));
					putValue(Action.SMALL_ICON, null);
					putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_K,
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
					getApplication().getSplitPane().addPropertyChangeListener("dividerLocation",
						new PropertyChangeListener(){
							public void propertyChange(PropertyChangeEvent pce) {
								// A divider location above 10 counts as open: a value of 8, for
								// example, relabels the item to show the calendar and marks the
								// sidebar closed.
								if(((Integer)pce.getNewValue()).intValue()>10) {
									setName(ShoppingList.getLocalizedString("hideCalendarMenuItem"));
									sidebarClosed[0] = false;
								} else {
									setName(ShoppingList.getLocalizedString("showCalendarMenuItem"));
									sidebarClosed[0] = true;
								}
							}
						});
				}
				public void setName(String name) {
					putValue(Action.NAME,name);
				}
				// Both branches refresh the current tab before toggling the sidebar, then flip the
				// label and the state.
				public void actionPerformed(ActionEvent e) {
					if(sidebarClosed[0]) {
						pane.refreshCurrentTab();
						pane.getApplication().showSidebar();
						setName(ShoppingList.getLocalizedString("hideCalendarMenuItem"));
						sidebarClosed[0] = false;
					} else {
						pane.refreshCurrentTab();
						pane.getApplication().hideSidebar();
						setName(ShoppingList.getLocalizedString("showCalendarMenuItem"));
						sidebarClosed[0] = true;
					}
				}
			};
		}
		// Each call builds a new menu holding the current tab number but reuses the same action.
		SelectionMenu menu = new SelectionMenu(ShoppingList.getLocalizedString("windowMenu"), this, getCurrentTab(), calendarAction);
		return menu;
	}

	public ShoppingList getApplication() {
		return application;
	}

	public ListEditorPanel getShoppingListPanel() {
		return shoppingListPanel;
	}
	
	public ListScrollPane getSublistPanel() {
		return sublistPanel;
	}
	
	public RecipeTabPane getRecipePanel() {
		return recipePanel;
	}
	
	public MenuScrollPane getMenuPanel() {
		return menuPanel;
	}
	
	/**
	 * The show method is called directly so the menu tab is set up even when it was already
	 * selected.
	 */
	public void openMenuTab() {
		selectTab(5);
		showMenuTab();
	}
	
	public void showExtraWindow() {
		ShoppingList.versionStore.show();
	}
	
	public void exitApplication() {
		// Checks run left to right and stop at the first false, so later panels are not asked once
		// an earlier one refuses; a null inventory or menu panel is skipped.
		if((inventoryPanel==null || inventoryPanel.canClose()) && (menuPanel==null || menuPanel.isSelectable()) && recipePanel.confirmClose() && sublistPanel.confirmExit() && shoppingListPanel.isSafeToClose()) {
			application.dispose();
			HelpMenu.noop();
			if(ShoppingList.versionStore != null)
				ShoppingList.versionStore.dispose();
			// Preferences are saved after the windows are disposed and just before the process
			// exits.
			ShoppingList.savePreferences();
			application.refreshLists();
			System.exit(0);
		}
	}
	
	/**
	 * Returns true only when the dialog is confirmed; startIndex is passed straight to the dialog.
	 * Only the visible tab is refreshed, and the library table is repainted.
	 */
	public boolean performEdit(int startIndex) {
		PreferencesDialog dialog = new PreferencesDialog(application, shoppingListPanel.getDocument(), startIndex);
		if(dialog.isConfirmed()) {
			dialog.refreshTabs();
			ShoppingList.savePreferences();
			if(getCurrentTab() == 3) // Recipe Manager Tab
				recipePanel.refreshCurrent();
			if(getCurrentTab() == 4) // Direct Access Tab
				directAccessPanel.reloadList();
			if(getCurrentTab() == 5)
				menuPanel.clearSelection();
			application.getLibraryPanel().getTable().repaint();
			return true;
		}
		return false;
	}

	public void resetPreferences() {
		// Only YES continues; No, Cancel or closing the dialog does nothing. Then the same close
		// checks as exit run, minus inventory and menu. The process exits without calling
		// savePreferences here, because renumberIds already saved.
		if(JOptionPane.showConfirmDialog(this, ShoppingList.getLocalizedString("resetPreferencesConfirmMsg"))==JOptionPane.YES_OPTION) {
			if(!recipePanel.confirmClose() || !sublistPanel.confirmExit() || !shoppingListPanel.isSafeToClose()) {
				return;
			}
			renumberIds();
			JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("resetPreferencesCompletedMsg"));
			application.dispose();
			HelpMenu.noop();
			if(ShoppingList.versionStore != null)
				ShoppingList.versionStore.dispose();
			System.exit(0);
		}
	}

	/**
	 * Makes ids unique in two passes over the templates named in the comma-separated templateIds
	 * preference. The first pass raises each max counter to the largest id seen, so ids handed out
	 * in the second pass are above every existing one. A non-numeric template id, counter or
	 * nutrition reference throws NumberFormatException, which is not caught; only IOException is
	 * caught, per template.
	 */
	protected static void renumberIds() {
		TemplateStore.migrateTemplates();
		String[] s = UiUtil.splitOn(ShoppingList.getPreference("templateIds"), ',');
		int maxTemplateId = Integer.parseInt(ShoppingList.getPreference("maxTemplateId"));
		int maxNutritionId = Integer.parseInt(ShoppingList.getPreference("maxNutritionId"));
		int maxItemListId = Integer.parseInt(ShoppingList.getPreference("maxItemListId"));
		int maxItemId = Integer.parseInt(ShoppingList.getPreference("maxItemId"));
		int maxSublistId = Integer.parseInt(ShoppingList.getPreference("maxSublistId"));
		int maxRecipeId = Integer.parseInt(ShoppingList.getPreference("maxRecipeId"));
		Locale currentLocale = null;
		/*
		 * PHASE 1 - recalculate max ids by scanning and loading all templates...
		 */
		for(int i=0;i<s.length;++i) {
			// Template ids also raise the counter, e.g. "3,9" with maxTemplateId 5 leaves 9.
			if(Integer.parseInt(s[i])>maxTemplateId) {
				maxTemplateId = Integer.parseInt(s[i]);
			}
			try {
				TemplateStore ts = TemplateStore.load(s[i]);
				// A template that loads as null is skipped with a notice, in both passes.
				if(ts == null) {
					PurchaseDialog.showPurchaseNotice(ShoppingList.getLocalizedString("templateTrialOverWarning"));
					continue;
				}
				Category3 document = ts.getContent();
				System.out.println("Reset pref, s[i]: "+s[i]);
				// Only template "1" supplies the locale that is later stored as defaultLocale.
				if(s[i].equals("1")) {
					currentLocale = document.getLocale();
					System.out.println("s[i]==1 : locale -> "+currentLocale);
				}
				// Sublist and recipe read failures are reported and skipped, so the item scan of
				// the same template still runs.
				try {
					RecipeList sublists = SublistStore.forProfile(document);
					for(int j=0;j<sublists.getSize();++j) {
						int id = sublists.getRecipeId(j);
						if(id > maxSublistId) {
							maxSublistId = id;
						}
					}
				} catch(Exception ex) {
					JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("sublistsReadErrorWarning1")+s[i]+ShoppingList.getLocalizedString("sublistsReadErrorWarning2"));
				}
				try {
					RecipeList recipes = RecipeList.forProfile(document);
					for(int j=0;j<recipes.getSize();++j) {
						int id = recipes.getRecipeId(j);
						if(id > maxRecipeId) {
							maxRecipeId = id;
						}
					}
				} catch(Exception ex) {
					JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("recipesReadErrorWarning1")+s[i]+ShoppingList.getLocalizedString("recipesReadErrorWarning2"));
				}
				for(int j=0;j<document.getCategoryCount();++j) {
					GroupNode list = document.getCategory(j);
					if(list.getListId() > maxItemListId) {
						maxItemListId = list.getListId();
					}
					for(int k=0;k<list.countItems();++k) {
						ListItem item = list.getItem(k);
						if(item.getId() > maxItemId) {
							maxItemId = item.getId();
						}
						String note = item.getNotes();
						// A note starting with C holds a nutrition id in the rest of the text,
						// e.g. "C42" gives 42.
						if(!note.equals("") && note.charAt(0)=='C') {
							int id = Integer.parseInt(note.substring(1));
							if(id > maxNutritionId) {
								maxNutritionId = id;
							}
						}
						String link = item.getLanguage();
						// The language field uses the same C-prefix form and feeds the same
						// counter.
						if(!link.equals("") && link.charAt(0)=='C') {
							int id = Integer.parseInt(link.substring(1));
							if(id > maxNutritionId) {
								maxNutritionId = id;
							}
						}
					}
				}
			} catch(IOException ex) {
				JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("templateReadErrorWarning1")+s[i]+ShoppingList.getLocalizedString("templateReadErrorWarning2"));
			}
		}
		System.out.println("maxItemId after scanning: "+maxItemId);
		/*
		 * PHASE 2 - find duplicates and re-assign them all...
		 */
		for(int i=0;i<s.length;++i) {
			try {
				// Second pass: the lookup tables below are rebuilt for each template, so only
				// duplicates inside one template are renumbered, and an id shared by two templates
				// stays as it is.
				TemplateStore ts = TemplateStore.load(s[i]);
				if(ts == null) {
					PurchaseDialog.showPurchaseNotice(ShoppingList.getLocalizedString("templateTrialOverWarning"));
					continue;
				}
				Category3 document = ts.getContent();
				Hashtable listIds = new Hashtable();
				Hashtable itemIds = new Hashtable();
				Hashtable itemNotes = new Hashtable();
				for(int j=0;j<document.getCategoryCount();++j) {
					GroupNode list = document.getCategory(j);
					Integer ii = new Integer(list.getListId());
					// -2 is always renumbered. E.g. with maxItemListId 40, lists with ids 3, 3 and
					// -2 end up as 3, 41 and 42.
					if(listIds.containsKey(ii) || list.getListId() == -2) {
						++maxItemListId;
						list.setListId(maxItemListId);
						ii = new Integer(list.getListId());
					}
					listIds.put(ii, list);
					for(int k=0;k<list.countItems();++k) {
						ListItem item = list.getItem(k);
						Integer ik = new Integer(item.getId());
						// Same rule for items: with maxItemId 120, a second item with id 7 becomes
						// 121 and the first keeps 7.
						if(itemIds.containsKey(ik) || item.getId() == -2) {
							++maxItemId;
							System.out.println("Assign new item id "+maxItemId+" to item "+item.getName()+" with old id "+item.getId());
							item.setId(maxItemId);
							ik = new Integer(item.getId());
						}
						itemIds.put(ik, item);
						String note = item.getNotes();
						// A repeated nutrition reference is cleared, not renumbered. Notes and
						// language links share itemNotes, so a number already used in an earlier
						// note also clears a later link.
						if(!note.equals("") && note.charAt(0)=='C') {
							ii = new Integer(note.substring(1));
							if(itemNotes.containsKey(ii)) {
								item.setNotes("");
							} else {
								itemNotes.put(ii, item);
							}
						}
						String link = item.getLanguage();
						if(!link.equals("") && link.charAt(0)=='C') {
							ii = new Integer(link.substring(1));
							if(itemNotes.containsKey(ii)) {
								item.setLanguage("");
							} else {
								itemNotes.put(ii, item);
							}
						}
						// Cost is recalculated after any links were cleared.
						item.recalculateCost();
					}
				}
				// Every loaded template is saved, whether or not anything changed.
				ts.save();
			} catch(IOException ex) {
				JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("templateReadSaveErrorWarning1")+s[i]+ShoppingList.getLocalizedString("templateReadSaveErrorWarning2"));
			}
		}
		// Counters and locale are written only after both passes have finished.
		ShoppingList.setPreference("maxTemplateId", String.valueOf(maxTemplateId));
		ShoppingList.setPreference("maxNutritionId", String.valueOf(maxNutritionId));
		ShoppingList.setPreference("maxItemListId", String.valueOf(maxItemListId));
		ShoppingList.setPreference("maxItemId", String.valueOf(maxItemId));
		ShoppingList.setPreference("maxSublistId", String.valueOf(maxSublistId));
		ShoppingList.setPreference("maxRecipeId", String.valueOf(maxRecipeId));
		if(currentLocale != null) {
			ShoppingList.setPreference("defaultLocale", currentLocale.toString());
		}
		ShoppingList.savePreferences();
	}

	protected void disableTabs() {
		// Every tab except the selected one is disabled, and the calendar toggle and split-pane
		// expanding are turned off with them.
		int index = getSelectedIndex();
		for(int i=0;i<getTabCount();++i) {
			if(i == index)
				continue;
			setEnabledAt(i, false);
		}
		if(calendarAction != null) {
			calendarAction.setEnabled(false);
		}
		getApplication().getSplitPane().setOneTouchExpandable(false);
		locked = true;
		tabStateNotifier.fireTabsDisabled();
	}
	
	protected void enableTabs() {
		// Enables every tab, not just the ones disableTabs turned off.
		for(int i=0;i<getTabCount();++i) {
			setEnabledAt(i, true);
		}
		if(calendarAction != null) {
			calendarAction.setEnabled(true);
		}
		getApplication().getSplitPane().setOneTouchExpandable(true);
		locked = false;
		tabStateNotifier.fireTabsEnabled();
	}
	
	protected void beginModalEdit() {
		// Must be paired with endModalEdit. The sidebar state is recorded before hiding, so the
		// sidebar is reopened only if it was open.
		disableTabs();
		calendarWasVisible = getApplication().isSidebarOpen();
		getApplication().hideSidebar();
		getApplication().setTabbedPaneVisible(false);
		this.requestFocus();
	}
	
	protected void endModalEdit() {
		if(calendarWasVisible)
			getApplication().showSidebar();
		getApplication().setTabbedPaneVisible(true);
		enableTabs();
		this.requestFocus();
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	public int fromOrdinal(int index) {
		// -1 is handled first because tabOrdinals[0] is -1, so the search would otherwise map it
		// to tab 0. The search is linear, e.g. pane index 2 gives tab 3.
		if(index == -1)
			return -1;
		for(int i=0;i<tabOrdinals.length;++i) {
			if(tabOrdinals[i] == index)
				return i;
		}
		return -1;
	}
	
	public int getCurrentTab() {
		return fromOrdinal(getSelectedIndex());
	}
	
	public int toOrdinal(int index) {
		if(index == -1)
			return -1;
		// Tab 0 gives -1, and a tab number above 6 throws ArrayIndexOutOfBoundsException.
		return tabOrdinals[index];
	}
	
	public int getOrdinalCount() {
		return ordinalCount;
	}

	public void selectTab(int index) {
		// selectTab(0) passes -1, which JTabbedPane accepts as clearing the selection.
		setSelectedIndex(toOrdinal(index));
	}
	
	public void refreshCurrentTab() {
		// Tabs 4 and 6 have no refresh step, and unmatched values are ignored.
		int tab = getCurrentTab();
		if(tab == 1) {
			shoppingListPanel.stopEditing();
		} else if(tab == 2) {
			sublistPanel.performAction();
		} else if(tab == 3) {
			recipePanel.refreshIngredientsView();
		} else if(tab == 5) {
			menuPanel.refreshData();
		} else if(tab == 0) {
			inventoryPanel.refresh();
		}
	}
	
	private void onTabLeave(int index) {
		// -1 means no tab has been shown yet.
		if(index == -1)
			return;
		if(index == 1) {
			shoppingListPanel.saveSelection();
		} else if(index == 5) {
			menuPanel.refreshView();
		} else if(index == 0) {
			inventoryPanel.refresh();
		}
	}
	
	/**
	 * Static accessors below let the anonymous listener reach private state through the pane it
	 * captured.
	 */
	static int getLastTab(MainTabbedPane pane) {
		return pane.lastTab;
	}
	
	static void notifyTabLeave(MainTabbedPane pane, int tab) {
		pane.onTabLeave(tab);
	}
	
	static boolean[] getTabsNeedRefreshOf(MainTabbedPane pane) {
		return pane.tabNeedsRefresh;
	}
	
	static ListEditorPanel getShoppingListPanelOf(MainTabbedPane pane) {
		return pane.shoppingListPanel;
	}
	
	static MenuScrollPane getMenuPanelOf(MainTabbedPane pane) {
		return pane.menuPanel;
	}
	
	static ShoppingList getApplicationOf(MainTabbedPane pane) {
		return pane.application;
	}
	
	static void showInventoryTabOf(MainTabbedPane pane) {
		pane.showInventoryTab();
	}
	
	static int setLastTab(MainTabbedPane pane, int tab) {
		// set lastTab
		pane.lastTab = tab;
		return tab;
	}
	
	static void showSublistTabOf(MainTabbedPane pane) {
		pane.showSublistTab();
	}
	
	static void showRecipeTabOf(MainTabbedPane pane) {
		pane.showRecipeTab();
	}
	
	static void showDirectAccessTabOf(MainTabbedPane pane) {
		pane.showDirectAccessTab();
	}
	
	static void showMenuTabOf(MainTabbedPane pane) {
		pane.showMenuTab();
	}
	
	static void showBrowserTabOf(MainTabbedPane pane) {
		pane.showBrowserTab();
	}
	
	static void showShoppingListTabOf(MainTabbedPane pane) {
		pane.showShoppingListTab();
	}

}
