/*
 * Adapts a Category3 to a one-column table in which each row is one category. In filtered mode
 * only visible categories are counted and looked up. With skipFirst set, the number of additional
 * lists is subtracted from the row count. Each setter and setActive fires a full data change so
 * attached tables reload, and setActive switches filtering on or off.
 */
package norrirex.shoppinglist;

// Single-column table model listing the categories of a Category3,
// optionally filtered to the visible ones.
public class ItemTableModel3 extends ListTreeView
    implements ActiveStateListener {
    Category3 items;
    boolean filtered;
    boolean skipFirst;
    static Class itemClass;

    public ItemTableModel3(Category3 items, boolean filtered, boolean skipFirst) {
        super();
        this.items = items;
        this.filtered = filtered;
        this.skipFirst = skipFirst;
    }

    public void setSkipFirst(boolean skipFirst) {
        this.skipFirst = skipFirst;
        fireTableDataChanged();
    }
    
    public void setItems(Category3 items) {
        this.items = items;
        fireTableDataChanged();
    }

    public int indexOf(Object anObject) {
	// only GroupNode objects have an index
        if (anObject instanceof GroupNode) {
	    GroupNode list = (GroupNode) anObject;
            // Position in the full category list; filtering converts it to the position among
            // visible categories only.
            int index = items.getIndex(list);
            if (filtered)
                index = items.getVisibleIndex(index);
            return index;
	} else {
	    // Any other object type reports -1, as for not found.
	    return -1;
	}
    }

    //========================== TableModel methods ========================

    public Class getColumnClass(int col) {
        // Resolves the GroupNode class on the first call and caches it in the static field, so
        // later calls skip the lookup.
        return (itemClass == null) ? (itemClass = ItemTableModel3.loadClass("norrirex.shoppinglist.GroupNode")) : itemClass;
    }

    public int getColumnCount() {
	return 1;
    }

    public boolean isCellEditable(int row, int col) {
	return true;
    }

    public int getRowCount() {
        if (filtered) {
            int skipped;
            if (skipFirst)
                skipped = items.countVisibleAdditionalLists();
            else
                skipped = 0;
	    // For example, 7 visible categories with skipFirst set and 2 visible additional lists give
	    // 5 rows.
	    return items.countVisibleCategories() - skipped;
        } else {
            int skipped;
            if (skipFirst)
                skipped = items.countAdditionalLists();
            else
                skipped = 0;
	    return items.getCategoryCount() - skipped;
        }
    }

    public Object getValueAt(int row, int col) {
	if (filtered)
            return items.getCategory(items.findVisibleCategoryIndex(row));
        else
            return items.getCategory(row);
    }

    public void addRow(Object data) {
    }

    public void setValueAt(Object data, int row, int col) {
	// Stores nothing; it only tells listeners that the cell should be redrawn.
	fireTableCellUpdated(row, col);
    }

    //========================== Other methods ========================
    public void setActive(boolean active) {
        filtered = active;
        fireTableDataChanged();
    }

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    // Turns the checked exception into an Error, so getColumnClass needs no throws clause.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
