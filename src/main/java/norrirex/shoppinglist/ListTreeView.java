package norrirex.shoppinglist;

import javax.swing.table.AbstractTableModel;

/**
 * A table model that also reacts to active-state changes; subclasses map model objects to row
 * indices.
 */
public abstract class ListTreeView extends AbstractTableModel implements ActiveStateListener, EditableTableModel
{
    // returns index of the given object
    public abstract int indexOf(Object model);
}
