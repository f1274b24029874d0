/*
 * Presents a SubstitutionList as a two-column table in which each row is an ItemLink. The columns
 * show the link's "from" and "to" ends, resolved against the owning table's category at the moment
 * each cell is read. Editing a cell writes the chosen ListItem's id into the link. A side can be
 * edited only while its index is still -1.
 */
package norrirex.shoppinglist;

import javax.swing.table.AbstractTableModel;

class IngredientTableModel extends AbstractTableModel
{
  SubstitutionList substitutions;
  String[] columnNames;
  private final SubstitutionList2 table;

  //--------------------------------------------------------------------------------
  public IngredientTableModel(SubstitutionList2 table, SubstitutionList substitutions)
  {
    this.table = table;

    columnNames = new String[2];
    columnNames[0] = ShoppingList.getLocalizedString("firstIngredientColumnHeader");
    columnNames[1] = ShoppingList.getLocalizedString("secondIngredientColumnHeader");

    this.substitutions = substitutions;
  }

  //--------------------------------------------------------------------------------
  public ItemLink getLink(int row)
  {
    // Every element is cast to ItemLink, and the row index is passed straight to the list.
    return (ItemLink)substitutions.get(row);
  }

  //--------------------------------------------------------------------------------
  public String getColumnName(int column)
  {
    return columnNames[column];
  }

  //--------------------------------------------------------------------------------
  public int getRowCount()
  {
    return substitutions.size();
  }

  //--------------------------------------------------------------------------------
  public int getColumnCount()
  {
    return 2;
  }

  //--------------------------------------------------------------------------------
  public Object getValueAt(int row, int column)
  {
    ItemLink link = getLink(row);

    switch (column)
    {
      case 0:
        // The category is read from the table on each call, so changing the table's category
        // changes what is shown.
        return link.resolveFrom(table.category);
      case 1:
        return link.resolveTo(table.category);
    }

    // This is reached only for a column other than 0 or 1, which getColumnCount() never produces.
    return null;
  }

  //--------------------------------------------------------------------------------
  public boolean isCellEditable(int row, int column)
  {
    // -1 marks an unset side. A row from addItem starts as (-1, -1) with both cells editable;
    // after the left item is chosen, only the right cell stays editable.
    if (column == 0 && getLink(row).getFromIndex() == -1)
      return true;

    if (column == 1 && getLink(row).getToIndex() == -1)
      return true;

    return false;
  }

  //--------------------------------------------------------------------------------
  public Class getColumnClass(int column)
  {
    // The class is resolved lazily into the static field shared with SubstitutionList2. Both
    // columns therefore report the same class under which the renderer and editor are registered.
    return SubstitutionList2.ingredientClass == null ?
            (SubstitutionList2.ingredientClass = SubstitutionList2.loadClass("norrirex.shoppinglist.ListItem")) :
            SubstitutionList2.ingredientClass;
  }

  //--------------------------------------------------------------------------------
  public void setValueAt(Object value, int row, int column)
  {
    ItemLink link = getLink(row);

    switch (column)
    {
      case 0:
        if (value instanceof ListItem)
        {
          // A value that is not a ListItem is ignored and leaves the link unchanged.
          link.setFromIndex(((ListItem)value).getId());
        }
        break;
      case 1:
        if (value instanceof ListItem)
        {
          link.setToIndex(((ListItem)value).getId());
        }
        break;
    }
  }

} // End of IngredientTableModel class.
