/*
 * A table editor for the substitution list. It loads the list, wraps it in an
 * IngredientTableModel, and registers a label renderer and a category-bound combo editor for
 * ListItem cells. The add and remove operations change the list directly and then fire model
 * events so the view follows. save commits any open cell edit, writes the list and clears the
 * category's options.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JTable;

public class SubstitutionList2 extends JTable implements ListEditor
{
  private Color gridColor = new Color(230, 230, 230);
  private Color background = Color.white;

  SubstitutionList substitutions;
  IngredientTableModel model;
  Category3 category;

  // Cached class of the table cells, resolved by name.
  static Class ingredientClass;

  /**
   * An IOException from loading the list propagates, and no table is built.
   */
  public SubstitutionList2(Category3 category) throws IOException
  {
    super();
    this.category = category;

    setOpaque(false);

    // Load the substitution list.
    substitutions = SubstitutionList.load();

    // Setup the data model.
    model = new IngredientTableModel(this, substitutions);
    // The model must be set before the column widths below, since the two columns exist only once
    // the model is installed.
    setModel(model);

    // Setup the table renderer and editor.
    setDefaultRenderer(
      ingredientClass == null ?
        (ingredientClass = loadClass("norrirex.shoppinglist.ListItem"))
        : ingredientClass,
      new TableLabelRenderer(2, 200));

    // This uses the same cached class that getColumnClass reports, so both columns use this
    // editor.
    setDefaultEditor(
      ingredientClass == null ?
        (ingredientClass = loadClass("norrirex.shoppinglist.ListItem"))
        : ingredientClass,
      new ComboCellEditor(category));

    // Setup the column headers renderer.
    getTableHeader().setDefaultRenderer(new HeaderCellRenderer());

    // Setup the table appearance.
    setShowGrid(true);
    setGridColor(gridColor);
    setIntercellSpacing(new Dimension(1, 1));

    getColumnModel().getColumn(0).setPreferredWidth(200);
    getColumnModel().getColumn(1).setPreferredWidth(200);
  }

  /**
  * ListEditor interface.
  */
  public void stopEditing()
  {
    if (isEditing())
      getCellEditor().stopCellEditing();
  }

  /**
  * ListEditor interface.
  */
  public void save() throws IOException
  {
    // Stopping first lets a value typed into an open cell reach its link before the list is
    // written.
    stopEditing();
    substitutions.save();
    category.clearOptions();
  }

  /**
  * ListEditor interface.
  */
  public void addItem()
  {
    // Both sides start at -1, so both cells of the new row are editable.
    ItemLink link = new ItemLink(-1, -1);
    substitutions.add(link);
    // The new row is the last one. For example, if the list size is 3 after the add, rows 2 to 2
    // are reported as inserted.
    model.fireTableRowsInserted(substitutions.size() - 1, substitutions.size() - 1);
  }

  /**
  * ListEditor interface.
  */
  public void removeItem()
  {
    int selection = getSelectedRow();
    // getSelectedRow() returns -1 when nothing is selected.
    if (selection < 0)
      return;
    substitutions.remove(selection);
    model.fireTableRowsDeleted(selection, selection);
  }

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // The checked exception becomes an Error, so callers need no try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

} // End of SubstitutionList2 class.
