package norrirex.shoppinglist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Holds the menus of one menu file (a day of the calendar or a menu of the
 * library), read from and written to MenuRecipePanel.MENU_DIRECTORY/folder/name.scb.
 * Each menu is a Category of recipes; the entries are the recipes the menus' recipes
 * use.
 */
public class MenuManager {
	Category3 context;
	Vector menus = new Vector();
	Vector entries = new Vector();
	File file = null;

	public MenuManager(Category3 context) {
		this.context = context;
	}

	public void setContext(Category3 context) {
		this.context = context;
	}

	public Category3 getRecipeBook() {
		return context;
	}

	public Vector getMenus() {
		return menus;
	}

	public int getMenuCount() {
		return menus.size();
	}

	/**
	 * True if a menu of the file holds a recipe.
	 */
	public boolean hasEntries() {
		for (int i = 0; i < menus.size(); i++)
			if (((Category)menus.elementAt(i)).size() > 0)
				return true;
		return false;
	}

	public void addEntries(Vector recipes) {
		entries.addAll(recipes);
	}

	/**
	 * Starts a new menu file without menus and writes it.
	 */
	public void createMenu(String folder, String name) throws Exception {
		file = new File(new File(MenuRecipePanel.MENU_DIRECTORY, folder), name + ".scb");
		menus = new Vector();
		entries = new Vector();
		save();
	}

	public void loadMenu(String folder, String name) throws Exception {
		file = new File(new File(MenuRecipePanel.MENU_DIRECTORY, folder), name + ".scb");
		menus = new Vector();
		entries = new Vector();
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			in.readUTF(); // the version
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				StoredRecipe stored = (StoredRecipe)in.readObject();
				menus.add(stored.restore(context));
				entries.addAll(stored.restoreEntries(context));
			}
		} finally {
			in.close();
		}
	}

	public void save() throws Exception {
		file.getParentFile().mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			out.writeUTF("Version 1.0");
			out.writeInt(menus.size());
			for (int i = 0; i < menus.size(); i++)
				out.writeObject(new StoredRecipe((Category)menus.elementAt(i), true));
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Lets go of the file and its menus.
	 */
	public void close() {
		file = null;
		menus = new Vector();
		entries = new Vector();
	}
}
