/*
 * Keeps an in-memory, sorted index of saved menus, each stored as a ".scb" file in a Menus folder,
 * and persists that index to index.dat. The constructor creates the folder and reads the index, or
 * rebuilds it by opening every menu file. It then finds the highest numeric id so that newMenuName
 * can hand out unused file names. Each index entry holds the menu's name, detail, count and label.
 * The label is the file name without its extension, which deleteMenu uses to find the file.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JOptionPane;

public class MenuStore {
	Vector menus = new Vector();
	File menuDir;
	private MenuManager dataSession;
	/**
	 * Starting id for new menus; raised to the largest id found among the existing menu files.
	 */
	int nextMenuId = 100000;
	public MenuStore() {
		menuDir = new File(MenuRecipePanel.MENU_DIRECTORY,"Menus");
		menuDir.mkdirs();
		dataSession = new MenuManager(new Category3(-1, ShoppingList.getDefaultLocale(),"",""));
		loadIndex();
		loadNextId();
	}
	private void loadNextId() {
		String[] files = menuDir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.endsWith(".scb")) return true;
				else return false;
			}
		});
		for (int i = 0; i < files.length; i++) {
			// File names are read as one letter followed by digits: "M100007.scb" yields 100007.
			int nextId = Integer.parseInt(files[i].substring(1,files[i].length()-".scb".length()));
			if (nextId > nextMenuId) nextMenuId = nextId;
		}
	}
	public String newMenuName() {
		String menuId = "M"+String.valueOf(nextMenuId++);
		File nextIdFile = new File(menuDir,menuId+".scb");
		// Skips ids whose file already exists: with nextMenuId at 100007 and M100007.scb present,
		// the result is M100008 and the counter ends at 100009.
		while(nextIdFile.exists()) {
			menuId = "M"+String.valueOf(nextMenuId++);
			nextIdFile = new File(menuDir,menuId+".scb");
		}
		return menuId;
	}
	public int addMenu(SubEntry newMenu) {
		menus.add(newMenu);
		Collections.sort(menus);
		// Because the list is sorted after every add, the returned position is the entry's place
		// in sorted order.
		return menus.indexOf(newMenu);
	}
	public void loadIndex() {
		try {
			File index = new File(menuDir,"index.dat");
			if (index.exists()==false) rebuildIndex();
			else {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(index));
				// The header is read and ignored; the count and the four fields per entry must
				// follow in the order saveIndex writes them.
				in.readUTF(); //The version
				int nextNo = in.readInt();
				for (int i = 0; i < nextNo; i++) {
					menus.add(new SubEntry(in.readUTF(),in.readUTF(),in.readInt(),in.readUTF()));
				}
				in.close();				
			}
		}	catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,ShoppingList.getLocalizedString("errorReadingMenusIndexMss"));
		}
	}
	public void saveIndex() {
		try {
			File indexFile = new File(menuDir,"index.dat");
			UiUtil.createExecutableFile(indexFile);
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(indexFile));
			out.writeUTF("Version 3.4"); //Write index version
			out.writeInt(menus.size());
			for (int i = 0; i < menus.size(); i++) {
				SubEntry entry = (SubEntry)menus.elementAt(i);
				out.writeUTF(entry.getName());
				out.writeUTF(entry.getDetail());
				out.writeInt(entry.getCount());
				out.writeUTF(entry.getLabel());
			}	
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,ShoppingList.getLocalizedString("errorWritingMenusIndexMss"));
		}
	}
	public void sortMenus() {
		Collections.sort(menus);
	}
	public void rebuildIndex() {
		menus.removeAllElements();
		int errors = 0;
		String[] menuNames = menuDir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.endsWith(".scb")) return true;
				else return false;
			}
		});
		for (int i = 0; i < menuNames.length; i++) {
			try {
				String menuName = menuNames[i].substring(0,menuNames[i].length()-".scb".length());
				dataSession.loadMenu("Menus",menuName);
				Category ca = (Category)dataSession.getMenus().elementAt(0);
				// Only the first category loaded from each file supplies the entry, and the file's
				// base name becomes its label.
				menus.add(new SubEntry(ca.getName(),ca.getDetail(),ca.getCount(),menuName));
			} catch (Exception e) {
				e.printStackTrace();
				errors++;
			}
		}
		dataSession.close();
		// Failures are counted per file, so one dialog appears after all files have been tried,
		// and the readable menus are still indexed and saved.
		if (errors > 0) JOptionPane.showMessageDialog(null,ShoppingList.getLocalizedString("errorBuildingMenusIndexMss"));
		sortMenus();
		saveIndex();
	}
	public void deleteMenu(SubEntry menu) {
		File deleteFile = new File(menuDir,menu.getLabel()+".scb");
		// The entry is dropped only if the file was deleted; index.dat is not rewritten here.
		if (deleteFile.delete()) menus.remove(menu);
	}
	public Vector getMenus() { return menus; }
}
