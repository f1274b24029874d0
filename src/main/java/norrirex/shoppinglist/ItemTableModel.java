/*
 * Exposes a group of list items as a one-column table that shows either every item or only the
 * visible ones, according to the filtered flag that setActive switches. The flagged flag decides
 * whether separators are left out of the row count. The group arrives through addRow, and each
 * state change calls fireTableDataChanged so views reload.
 */
package norrirex.shoppinglist;

/*
**  ItemTableModel
**
**  Single-column table model over an item list.
*/

public class ItemTableModel extends ListTreeView
        implements ActiveStateListener, EditableTableModel {

    GroupNode items = null;
    boolean filtered;
    boolean flagged;

    /**
     * Static, so the lookup happens once for all instances, on the first getColumnClass call.
     */
    static Class rowClass;


//------------------------------------------------------------
//   Constructor
//

    public ItemTableModel(boolean filtered, boolean flagged) {

        super();

        this.filtered = filtered;
        this.flagged = flagged;

    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
		fireTableDataChanged();
    }


//------------------------------------------------------------
//   getColumnClass
//

    public Class getColumnClass(int column) {
        return rowClass == null ?
            (rowClass = loadClass("norrirex.shoppinglist.ListItem")) : rowClass;
    }


//------------------------------------------------------------
//   isCellEditable
//

    public boolean isCellEditable(int row, int column) {
        return true;
    }


//------------------------------------------------------------
//   setValueAt
//

    public void setValueAt(Object value, int row, int column) {

        // The value itself is not stored here. For an IngredientItem2 the separators are rebuilt
        // and the whole table is reloaded, because rebuilding can change the rows; otherwise only
        // this cell is reported as changed.
        if (value instanceof IngredientItem2) {
            items.rebuildSeparators();
            fireTableDataChanged();
        } else {
            fireTableCellUpdated(row, column);
        }

    }


//------------------------------------------------------------
//   getColumnCount
//

    public int getColumnCount() {
        return 1;
    }


//------------------------------------------------------------
//   getRowCount
//

    public int getRowCount() {

        // No group means no rows. Example: filtered and flagged, with 10 visible items and 2 shown
        // separators, gives 8 rows.
        if (items == null) {
            return 0;
        } else if (filtered) {
            int separators = flagged ? items.countShownSeparators() : 0;
            return items.countVisibleItems() - separators;
        } else {
            int separators = flagged ? items.countSeparators() : 0;
            return items.countItems() - separators;
        }

    }


//------------------------------------------------------------
//   getValueAt
//

    public Object getValueAt(int row, int column) {

        if (filtered) {
            // Converts the view row to its index in the full group before fetching.
            return items.getItem(items.findVisibleIndex(row));
        } else {
            return items.getItem(row);
        }

    }


//------------------------------------------------------------
//   setActive
//

    public void setActive(boolean active) {
        this.filtered = active;
        fireTableDataChanged();
    }


//------------------------------------------------------------
//   addRow
//

    public void addRow(Object newList) {
        // Replaces the whole group rather than appending a row; the argument must be a GroupNode.
        items = (GroupNode) newList;
        fireTableDataChanged();
    }


//------------------------------------------------------------
//   indexOf
//

    public int indexOf(Object o) {

        if (o instanceof ListItem) {
            int index = items.getIndex((ListItem) o);
            if (filtered) {
                // A filtered view reports the item's visible position instead of its group index;
                // arguments that are not a ListItem give -1.
                index = items.getVisibleIndex(index);
            }
            return index;
        }

        return -1;

    }


//------------------------------------------------------------
//   loadClass
//

    static Class loadClass(String name) {

        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error so callers need not handle a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

}
