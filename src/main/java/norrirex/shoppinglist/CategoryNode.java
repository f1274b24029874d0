package norrirex.shoppinglist;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * One day of the meal plan calendar: the menus (Category) planned for that
 * day, read from the day's menu file MenuRecipePanel.MENU_DIRECTORY/year/yyyymmdd.scb.
 */
public class CategoryNode extends Vector {
	/** The day. */
	Calendar day;

	/** The menu manager the day's menus are read through. */
	MenuManager table;

	/**
	 * A day that reads its menus through a menu manager of its own.
	 */
	public CategoryNode(Category3 context, Calendar day) {
		this(context, day, new MenuManager(context));
	}

	/**
	 * A day that reads its menus through the given menu manager.
	 */
	public CategoryNode(Category3 context, Calendar day, MenuManager cache) {
		this.day = (Calendar) day.clone();
		table = cache;
		String year = String.valueOf(this.day.get(Calendar.YEAR));
		String key = CalendarTable.formatDateKey(this.day);
		if (new File(new File(MenuRecipePanel.MENU_DIRECTORY, year), key + ".scb").exists()) {
			try {
				table.loadMenu(year, key);
				addAll(table.getMenus());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public MenuManager getTable() {
		return table;
	}

	/**
	 * Lets go of the day's menus.
	 */
	public void release() {
		removeAllElements();
		table.close();
	}

	/**
	 * The day's title, as printed and sent.
	 */
	public String toString() {
		return DateFormat.getDateInstance(DateFormat.FULL,
			ShoppingList.getResourceLocale()).format(day.getTime());
	}
}
