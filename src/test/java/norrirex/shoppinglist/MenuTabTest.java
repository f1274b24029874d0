package norrirex.shoppinglist;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of the "Menu" tab and the calendar sidebar, driven through the real window. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTabTest {
	static final File HOME = TestHome.create("menutab");

	static ShoppingList window;
	static Category3 document;
	static CalendarTable calendar;
	static MenuRecipePanel dayMenus;
	static int row;
	static String[] dayKeys = new String[2];
	static Recipe[] recipes = new Recipe[2];
	static ListItem[] ingredients = new ListItem[2];

	@BeforeClass
	public static void buildWindow() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				window = new ShoppingList();
				window.setVisible(true);
				window.getMainTabbedPane().setSelectedComponent(window.getMainTabbedPane().getMenuPanel());
				document = window.getMainTabbedPane().getShoppingListPanel().getDocument();
				calendar = window.getLibraryPanel().getTable();
				dayMenus = window.getMenuListPanel();
				row = calendar.getSelectedRow();
			}
		});
		int n = 0;
		for (int c = 0; c < document.getCategoryCount() && n < 2; c++) {
			GroupNode group = document.getCategory(c);
			for (int i = 0; i < group.getChildCount() && n < 2; i++) {
				if (group.getChildAt(i) instanceof ListItem) ingredients[n++] = (ListItem) group.getChildAt(i);
			}
		}
		assertEquals("the shopping list offers ingredients", 2, n);
		// two recipes in the cookbook of the recipe tab, one ingredient each
		Cookbook book = window.getMainTabbedPane().getRecipePanel().getBookView().getCookbook();
		String[] names = { "Soup", "Salad" };
		for (int i = 0; i < 2; i++) {
			recipes[i] = book.getRecipe(book.addNewRecipe());
			if (!recipes[i].isReady()) recipes[i].load(true);
			recipes[i].setName(names[i]);
			recipes[i].setServings(2);
			recipes[i].addItem(ingredients[i]).setQuantity("2");
			recipes[i].save();
		}
		book.saveAndRefresh();
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static Component find(Container root, Class type) {
		for (int i = 0; i < root.getComponentCount(); i++) {
			Component c = root.getComponent(i);
			if (type.isInstance(c)) return c;
			if (c instanceof Container && find((Container) c, type) != null) return find((Container) c, type);
		}
		return null;
	}

	/** Selects a day of the week row the calendar showed first, as a click on that cell does. */
	static void selectDay(int column) {
		calendar.changeSelection(row, column, false, false);
	}

	/** Two recipes dropped on two days of one week; the plan is saved and read back. */
	@Test
	public void a_twoRecipesOnTwoDaysSavedAndReloaded() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				for (int d = 0; d < 2; d++) {
					selectDay(d);
					dayKeys[d] = calendar.getSelectedDateKey();
					// what a drop of a cookbook recipe on the selected day hands to the calendar's listeners
					calendar.importData(calendar, new RecipeSource[] { RecipeSource.create(recipes[d], false) });
				}
				selectDay(2);
			}
		});
		assertFalse(dayKeys[0].equals(dayKeys[1]));
		for (int d = 0; d < 2; d++) {
			MenuManager reread = new MenuManager(document);
			reread.loadMenu(dayKeys[d].substring(0, 4), dayKeys[d]);
			assertEquals(1, reread.getMenuCount());
			Category menu = (Category) reread.getMenus().get(0);
			assertEquals(1, menu.size());
			assertEquals(recipes[d].getName(), ((Recipe) menu.get(0)).getName());
		}
		onEdt(new Runnable() {
			public void run() {
				selectDay(1);
			}
		});
		Recipe[] shown = dayMenus.getRecipes();
		assertEquals(1, shown.length);
		assertEquals("Salad", shown[0].getName());
	}

	/** The week's ingredients go to the shopping list and are found there. */
	@Test
	public void b_weekIngredientsAddedToShoppingList() throws Exception {
		for (int i = 0; i < 2; i++) assertEquals("", ingredients[i].getText());
		onEdt(new Runnable() {
			public void run() {
				selectDay(0);
				MealPlanPanel plan = window.getMainTabbedPane().getMenuPanel().getListView();
				plan.defaultMenuMode = 2; // the "week" mode of the mode selector
				// what the "add ingredients" button does, without its closing message
				SplitTreePane ingredientsTab = (SplitTreePane) find(plan, SplitTreePane.class);
				ingredientsTab.clearViews();
				Vector week = plan.getCurrentMenuItems();
				assertEquals("the two days of the week with a menu", 2, week.size());
				ingredientsTab.setItems(week);
				ingredientsTab.refresh();
				assertTrue("the week's recipes have ingredients of the shopping list", ingredientsTab.hasSelection());
				ingredientsTab.expandAll();
				window.getMainTabbedPane().getMenuPanel().notifyMenuChanged();
			}
		});
		for (int i = 0; i < 2; i++) {
			assertTrue(ingredients[i].getName() + " is on the list: '" + ingredients[i].getText() + "'",
					ingredients[i].getText().contains(recipes[i].getName()));
		}
	}

	/** "Menu plus" on a day adds a menu of the default persons; "Menu minus" asks with the menu's text. */
	@Test
	public void c_menuPlusAndMinus() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				selectDay(3);
				dayMenus.addChapterButton.doClick();
				Category added = (Category) dayMenus.chapters.elementAt(dayMenus.chapterTable.getSelectedRow());
				assertEquals(Integer.parseInt(ShoppingList.getPreference("defaultNbPersonsMenu")), added.getCount());
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dayMenus.removeChapterButton.doClick();
			}
		});
		final JOptionPane ask = TestHome.waitForOptionPane();
		onEdt(new Runnable() {
			public void run() {
				assertTrue(((JLabel) ask.getMessage()).getText().endsWith(ShoppingList.getLocalizedString("deleteMenuConfirmationMss1")
						+ dayMenus.chapterTable.getValueAt(dayMenus.chapterTable.getSelectedRow(), 0) + ShoppingList.getLocalizedString("deleteMenuConfirmationMss2")));
				ask.setValue(new Integer(JOptionPane.CANCEL_OPTION));
			}
		});
	}

	/** Week mode highlights the selected day where the default calendar starts weeks on Monday. */
	@Test
	public void d_weekModeHighlightsInAMondayLocale() throws Exception {
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			onEdt(new Runnable() {
				public void run() {
					selectDay(3);
					calendar.setMode(2);
					int day = Integer.parseInt((String) calendar.getModel().getValueAt(row, 3));
					assertTrue(calendar.isHighlighted(row, 3, day));
				}
			});
		} finally {
			Locale.setDefault(old);
		}
	}

	/** Month mode lists the days of the selected month only, not the 1st of the next. */
	@Test
	public void e_monthModeEndsWithTheMonth() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				calendar.nextMonth();
				for (int c = 0; c < 7; c++)
					if ("1".equals(calendar.getModel().getValueAt(0, c))) calendar.changeSelection(0, c, false, false);
				calendar.importData(calendar, new RecipeSource[] { RecipeSource.create(recipes[0], false) });
				calendar.previousMonth();
				calendar.changeSelection(2, 3, false, false);
				int month = calendar.calendar.get(Calendar.MONTH);
				MealPlanPanel plan = window.getMainTabbedPane().getMenuPanel().getListView();
				plan.defaultMenuMode = 3;
				Vector days = plan.getCurrentMenuItems();
				for (int i = 0; i < days.size(); i++)
					assertEquals(days.get(i).toString(), month, ((CategoryNode) days.get(i)).day.get(Calendar.MONTH));
			}
		});
	}

	/** The plan's item editor, made anew when the plan's width changes, still tells the tree of a tick. */
	@Test
	public void f_itemEditorKeepsItsListenersAfterAResize() throws Exception {
		final boolean[] told = new boolean[1];
		onEdt(new Runnable() {
			public void run() {
				MixedTreeCellEditor editor = new MixedTreeCellEditor(300);
				editor.setOptions(new EditListener() {
					public void onCheckChanged(ShoppingListItem item, boolean checked) {
						told[0] = true;
					}
					public void onValueChanged(ShoppingListItem item, double newValue) {
					}
				});
				editor.setDecimals(250);
				ShoppingListItem item = new ShoppingListItem(null, 0, 1.0, "", "", true, "", "", "", false, false);
				((IngredientRow3) editor.getTreeCellEditorComponent(new JTree(), new DefaultMutableTreeNode(item), true, false, true, 0)).fireCheckChanged(true);
			}
		});
		assertTrue("the tree is told of the tick", told[0]);
	}

	/** "Add ingredients" on the Ingredients tab after Window > Hide calendar adds the day's ingredients. */
	@Test
	public void g_ingredientsAddedAfterTheCalendarIsHidden() throws Exception {
		final MealPlanPanel plan = window.getMainTabbedPane().getMenuPanel().getListView();
		onEdt(new Runnable() {
			public void run() {
				selectDay(1);
				((JTabbedPane) find(plan, JTabbedPane.class)).setSelectedIndex(1);
				window.getMainTabbedPane().refreshCurrentTab();  // what Window > Hide calendar does first
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				plan.addIngredientsToList();
			}
		});
		assertEquals(ShoppingList.getLocalizedString("ingredientsAddedWarning"), TestHome.answer(Integer.valueOf(JOptionPane.OK_OPTION)));
	}
}
