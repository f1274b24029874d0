package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A menu component that lists the cookbooks found in the cookbook
 * folder and offers the cookbook actions.  The menu always contains
 * an item for the default cookbook.
 */
public class CookbookMenu extends JMenu {
    private CookbookPanel controller;
	private JMenuItem createItem, openItem, infoItem, editInfoItem;
    private JMenuItem lockItem, unlockItem, updateItem, exportItem;
	private JMenuItem renameItem, deleteItem;
	private JCheckBoxMenuItem defaultItem;
    private JMenu copyMenu, moveMenu;
	private String[] cookbookNames, cookbookDirs;
	
	/**
	 * Create a CookbookMenu.
     * @param title the menu label
     * @param controller CookbookPanel that handles the menu actions
     * @param current name of current cookbook or null
	 */
	public CookbookMenu(String title, CookbookPanel controller, String current) {
		super(title);
        this.controller = controller;
		// The names must be loaded first: populateCookbooks reads cookbookNames, and
		// buildCopyMoveMenus reads cookbookDirs.
		loadCookbookNames(); // load dir listing
		populateCookbooks(current); // fill the menu
	}
	
	/**
	 * Fill the menu with cookbook names and menu actions.
     * @param current currently selected cookbook
     * @return true if valid cookbook selected, false if not
     * (so "default" cookbook assumed).
	 */
	private boolean populateCookbooks(String current) {
        // Items are appended in build order. refresh() clears the menu and calls this again, so
        // every item field, including copyMenu and moveMenu, is replaced on each refresh.
        lockItem = new JMenuItem(
            ShoppingList.getLocalizedString("lockCookbookItem"));
        lockItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.lockCookbook();
            }
        });
        add(lockItem);
        unlockItem = new JMenuItem(
            ShoppingList.getLocalizedString("unlockCookbookItem"));
        unlockItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.unlockCookbook();
            }
        });
        add(unlockItem);
        exportItem = new JMenuItem(
            ShoppingList.getLocalizedString("exportCookbookItem"));
        exportItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.exportCookbook();
            }
        });
        add(exportItem);
        addSeparator();
        infoItem = new JMenuItem(
            ShoppingList.getLocalizedString("showInfoItem"));
        infoItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.showCookbookInfo();
            }
        });
        add(infoItem);
        editInfoItem = new JMenuItem(
            ShoppingList.getLocalizedString("editInfoItem"));
        editInfoItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.editCookbookInfo();
            }
        });
        add(editInfoItem);
        addSeparator();
        // Copy and move targets come from cookbookDirs. Only folder cookbooks are offered, never
        // .scb or .scl files.
        buildCopyMoveMenus(); // populate copy/move menus
        add(copyMenu);
        add(moveMenu);
        addSeparator();
		createItem = new JMenuItem(
            ShoppingList.getLocalizedString("createCookbookItem"));
		createItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.createCookbook();
			}
		});
		add(createItem);
        renameItem = new JMenuItem(
            ShoppingList.getLocalizedString("renameCookbookItem"));
        renameItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.renameCookbook();
            }
        });
        add(renameItem);
        deleteItem = new JMenuItem(
            ShoppingList.getLocalizedString("deleteCookbookItem"));
        deleteItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.deleteCookbook();
            }
        });
        add(deleteItem);
        updateItem = new JMenuItem(
            ShoppingList.getLocalizedString("updateCookbookListItem"));
        updateItem.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		refresh();
        	}
        });
		add(updateItem);
		addSeparator();
		
		// create group of radio buttons
		ButtonGroup bg = new ButtonGroup();
			
		// add default cookbook
		defaultItem = new JCheckBoxMenuItem(
            ShoppingList.getLocalizedString("defaultCookbookItem"));
		defaultItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                controller.clearCookbook();
			}
		});
		// The default item shares the group with the cookbook items, so selecting any one of them
		// deselects the others.
		bg.add(defaultItem);
		add(defaultItem);
		
		// One listener serves all cookbook items. It passes the action command, which is the
		// folder entry with its suffix stripped, not the alias shown as the label.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                controller.openCookbook(e.getActionCommand());
			}
		};
		boolean found = false;
		
		// Names are not deduplicated here. For example, a folder "x" and a file "x.scb" give two
		// items with the same command.
		for(int i = 0; i < cookbookNames.length; i++) {
			try {
				// If the alias cannot be read, the entry is dropped. If that entry is the current
				// cookbook, found stays false.
				String displayName = Cookbook.resolveAliasName(cookbookNames[i]);
				JCheckBoxMenuItem item = new JCheckBoxMenuItem(displayName);
				item.setActionCommand(cookbookNames[i]);
				item.addActionListener(al);
				bg.add(item);
				add(item);
				// current is compared against the stripped name, so it must not carry a .scb or
				// .scl suffix.
				if(cookbookNames[i].equals(current)) {
					item.setSelected(true);
					found = true;
				}
			} catch(IOException e) {
				// unreadable cookbook, so don't list
			}
		}
		
		// A null or empty current counts as the default cookbook. A non-empty name that is not
		// listed leaves nothing selected and returns false.
		if(current == null || current.equals("")) {
			defaultItem.setSelected(true);
			found = true;
		}
			
		openItem = new JMenuItem(ShoppingList.getLocalizedString("openOtherCookbookItem"));
		openItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                controller.chooseCookbookFile();
			}
		});
		add(openItem);
		
        return found;
	}
	
	/**
	 * Refresh the cookbook menu by reloading the list of
	 * cookbook names.
	 */
	public void refresh() {
		removeAll();
		loadCookbookNames();
		// false means the open cookbook is no longer listed, or could not be read.
		if(!populateCookbooks(controller.getCookbookName())) {
		    // current cookbook no longer exists, so switch to default
            controller.clearCookbook();
        } else {
		    controller.updateActions();
        }
	}
    
    /**
     * Return a vector of cookbook names contained in the cookbook folder.
     * @return vector containing cookbook names
     */
    public static Vector listCookbooks() {
    	// This returns a raw Vector of Strings. The folder listing and the filter are the same as
    	// in loadCookbookNames.
    	Vector v = new Vector();
    	String[] list = new File(System.getProperty("user.dir"),
    		Cookbook.folderName2).list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// The .tmp test comes first, so "x.scb.tmp" and folders ending in .tmp are
				// excluded.
				if(name.endsWith(".tmp")) // don't include temp files
					return false;
				else if(name.endsWith(".scb"))
					return true;
				else if(name.endsWith(".scl"))
					return true;
				else if(new File(dir, name).isDirectory())
					return true;
				else
					return false;
			}
		});
		// File.list returns null when the folder is missing or cannot be read.
		if(list == null) // cookbook folder missing
			list = new String[0];
		for(int i = 0; i < list.length; i++) {
			// After stripping, "a.scb", "a.scl" and folder "a" all become "a", and the contains
			// check keeps only one.
			if(list[i].endsWith(".scb"))
				list[i] = list[i].substring(0, list[i].length() - ".scb".length());
			if(list[i].endsWith(".scl"))
				list[i] = list[i].substring(0, list[i].length() - ".scl".length());
			// omit duplicates
			if(!v.contains(list[i]))
				v.add(list[i]);
		}
		return v;
    }
	
	/**
	 * Load the list of cookbook file names from the cookbook folder.
	 */
	private void loadCookbookNames() {
		cookbookNames = new File(System.getProperty("user.dir"),
			Cookbook.folderName2).list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if(name.endsWith(".tmp")) // don't include temp files
						return false;
					else if(name.endsWith(".scb"))
						return true;
					else if(name.endsWith(".scl"))
						return true;
					else if(new File(dir, name).isDirectory())
						return true;
					else
						return false;
				}
			});
			
		if(cookbookNames == null) // cookbook folder missing
			cookbookNames = new String[0];
		// remove .scb and .scl suffixes so user doesn't see them
		for(int i = 0; i < cookbookNames.length; i++) {
			if(cookbookNames[i].endsWith(".scb"))
				cookbookNames[i] = cookbookNames[i].substring(0, cookbookNames[i].length() -
					".scb".length());
			if(cookbookNames[i].endsWith(".scl"))
				cookbookNames[i] = cookbookNames[i].substring(0, cookbookNames[i].length() -
					".scl".length());
		}	
                
        // This is a second listing with no suffix stripping. Entries are kept exactly as named on
        // disk and are used as copy and move targets.
        cookbookDirs = new File(System.getProperty("user.dir"),
            Cookbook.folderName2).list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if(name.endsWith(".tmp")) // don't include temp files
                        return false;
                    else if(new File(dir, name).isDirectory())
                        return true;
                    else
                        return false;
                }
            });
        if(cookbookDirs == null) // cookbook folder missing
            cookbookDirs = new String[0];
			
	}
    
    /**
     * This must run after loadCookbookNames has filled cookbookDirs.
     */
    private void buildCopyMoveMenus() {
        moveMenu = new JMenu(ShoppingList.getLocalizedString("moveToCookbookSubmenu"));
        copyMenu = new JMenu(ShoppingList.getLocalizedString("copyToCookbookSubmenu"));
        
        ActionListener l1 = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.copyRecipesToCookbook(e.getActionCommand());
            }
        };

        ActionListener l2 = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.moveRecipesToCookbook(e.getActionCommand());
            }
        };
        
        JMenuItem item1 = new JMenuItem(
            ShoppingList.getLocalizedString("defaultCookbookItem"));
        // The default item has its own listener that calls the default-cookbook method, so the
        // action command is not used.
        item1.setActionCommand(null);
        item1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.copyRecipesToDefaultCookbook();
            }
        });
        copyMenu.add(item1);
        
        for(int i = 0; i < cookbookDirs.length; i++) {
            try {
                JMenuItem item = new JMenuItem(Cookbook.resolveAliasName(cookbookDirs[i]));
                item.setActionCommand(cookbookDirs[i]);
                item.addActionListener(l1);
                copyMenu.add(item);
            } catch(IOException unused) {
                // unreadable cookbook, so don't list
            }
        }
        
        JMenuItem item2 = new JMenuItem(
            ShoppingList.getLocalizedString("defaultCookbookItem"));
        item2.setActionCommand(null);
        item2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.moveRecipesToDefaultCookbook();
            }
        });
        moveMenu.add(item2);
        
        for(int i = 0; i < cookbookDirs.length; i++) {
            try {
                JMenuItem item = new JMenuItem(Cookbook.resolveAliasName(cookbookDirs[i]));
                item.setActionCommand(cookbookDirs[i]);
                item.addActionListener(l2);
                moveMenu.add(item);
            } catch(IOException unused) {
                // unreadable cookbook, so don't list
            }
        }
    
    }
    
    /**
     * Set enabled state for menu items.
     * @param canRead true if recipes can be copied or moved, false if not
     * @param hasCookbook true if a cookbook is selected, false if not
     * @param islocked true if the cookbook is locked
     * @param allowCopy false to disable the copy and move menus
     */
    protected void setMenuState(boolean canRead, boolean hasSelection, 
        boolean canPaste, boolean canEdit, boolean hasOneSelected, 
        boolean allowOpenItem, boolean hasCookbook, boolean islocked,
        boolean allowCopy, boolean hasClipboardData) {
        // Copy depends only on canRead. Move also needs the cookbook to be unlocked. The create,
        // open and update items are never disabled here.
        copyMenu.setEnabled(canRead);
        moveMenu.setEnabled(canRead && !islocked);
        infoItem.setEnabled(hasCookbook);
        deleteItem.setEnabled(hasCookbook);
        editInfoItem.setEnabled(hasCookbook && !islocked);
        exportItem.setEnabled(hasCookbook);
        renameItem.setEnabled(hasCookbook && !islocked);
        // allowCopy and the lock and unlock items only take effect when a cookbook is selected.
        // With no cookbook, copy and move follow canRead alone.
        if(hasCookbook) {
            unlockItem.setEnabled(islocked);
            lockItem.setEnabled(!islocked);
            if(!allowCopy) {
                copyMenu.setEnabled(false);
                moveMenu.setEnabled(false);
            }
        } else {
            unlockItem.setEnabled(false);
            lockItem.setEnabled(false);
        }
    }
}
