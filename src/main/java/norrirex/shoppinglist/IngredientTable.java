/*
 * Shows an editable table of ingredients loaded from global settings. Renderers and editors are
 * registered by column class: item, unit string and amount. Each class is resolved on first use
 * and cached in static fields. Adding appends an ingredient with id -1 and the locale's default
 * main unit. Saving commits any open edit, writes the settings and clears the pantry's settings.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class IngredientTable extends JTable implements ListEditor {

	private Color gridColor=new Color(230,230,230);
	
	private Color whiteColor=Color.white;
	  
	GlobalSettings ingredients;
	IngredientTableModel2 model;
	Category3 pantry;
	static Class ingredientClass;
	static Class stringClass;
	static Class doubleClass;
	static Class objectClass;

  public IngredientTable(Category3 pantry) throws IOException {
  	this.pantry=pantry;
  	
  	setOpaque(false);
  	
  	ingredients=GlobalSettings.load();
  	model=new IngredientTableModel2(this, ingredients);
    setModel(model);
    
    // Each lookup fills its static field on first use so later tables reuse it. A missing class
    // becomes NoClassDefFoundError.
    setDefaultRenderer(ingredientClass==null?(ingredientClass=classForName("norrirex.shoppinglist.ListItem")):ingredientClass,new TableLabelRenderer(2,200));
    setDefaultRenderer(stringClass==null?(stringClass=classForName("java.lang.String")):stringClass,new TableLabelRenderer(2,90));
    setDefaultRenderer(doubleClass==null?(doubleClass=classForName("java.lang.Double")):doubleClass,new AmountCellRenderer(60));
    setDefaultEditor(ingredientClass==null?(ingredientClass=classForName("norrirex.shoppinglist.ListItem")):ingredientClass, new ComboCellEditor(pantry));
    setDefaultEditor(stringClass==null?(stringClass=classForName("java.lang.String")):stringClass, new UnitCellEditor());
    setDefaultEditor(doubleClass==null?(doubleClass=classForName("java.lang.Double")):doubleClass, new DoubleCellEditor(60));

    getTableHeader().setDefaultRenderer(new HeaderCellRenderer());

    setShowGrid(true); 
    setGridColor(gridColor);
    setIntercellSpacing(new Dimension(1,1));
    
    // Widths match those given to the renderers and editors: 200 for the item, 60 for the amount
    // and 90 for the unit.
    getColumnModel().getColumn(0).setPreferredWidth(200);
    getColumnModel().getColumn(1).setPreferredWidth(60);
    getColumnModel().getColumn(2).setPreferredWidth(90);
  }
  
  public void stopEditing() {
    if (isEditing())
	    getCellEditor().stopCellEditing();
  }

  public void save() throws IOException {
    // Committing the pending edit first keeps a value still held in an editor from being lost on
    // save.
    stopEditing();
    ingredients.save();
    pantry.clearSettings(); 
  }

  public void addItem() {
    // Id -1 marks the row as empty, so it matches no shopping-list entry until an item is chosen.
    Ingredient2 newItem=new Ingredient2(-1,0,UnitTable.getDefaultMainUnit(ShoppingList.getDefaultLocale()));
    ingredients.add(newItem);
    model.fireTableRowsInserted(ingredients.size()-1,ingredients.size()-1);
  }
  
  public void removeItem() {
    // Nothing happens when no row is selected, which is index -1.
    int index=getSelectedRow();
    if (index<0)
      return;
    ingredients.remove(index);
    model.fireTableRowsDeleted(index, index);
  }
  
  class UnitCellEditor extends AbstractCellEditor implements TableCellEditor {

    JComboBox combo;
    
    public UnitCellEditor() {
      combo=new FixedWidthComboBox(new Ingredient2[]{}, 90);
      combo.setBackground(Color.WHITE);
      combo.setOpaque(false);
    }
    
	/**
	 * Rebuilds the unit list for every edit from the row's item, then selects the row's current
	 * unit name.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      Ingredient2 r=model.getIngredient(row);
      UnitTable matcher=new UnitTable(Ingredient2.defaultLocale(), model.getItem(row),true);
      combo.setModel(new DefaultComboBoxModel<>(matcher.getUnits()));
      combo.setSelectedItem(r.getName());
      return combo;
	}

	public Object getCellEditorValue() {
      return combo.getSelectedItem();
	}
  }

  static Class classForName(String c) {
    try {
      return Class.forName(c);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
