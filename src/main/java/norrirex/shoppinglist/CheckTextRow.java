/*
 * Shows one shopping-list item as a row with a colored swatch, a check box created with width 200,
 * and a stretching text field, laid out left to right in one grid row. itemAdded copies an item's
 * state into the widgets and itemRemoved writes the check state and text back, so the two are used
 * as a pair around editing. The preferred width is the constructor's width minus an offset set by
 * onRowChanged.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class CheckTextRow extends GridBagPanel implements InventoryListener{

    private FixedWidthPanel swatch;
	private JCheckBox checkBox;
    private JTextField textField;
    
    /**
     * The check box's own default color, captured in the constructor; itemAdded restores it for
     * items that are not missing, undoing an earlier red.
     */
    private Color foreground;
    
    private int width;
    /**
     * Subtracted from width in getPreferredSize; stays zero until onRowChanged sets it.
     */
    private int reservedWidth = 0;
    private boolean filled;
    
    private ShoppingListItem item = null;
    
    KeyNavigator layout = new KeyNavigator();
    
    /**
     * fill sets the initial check state and met is kept in filled; fg colors only the swatch, not
     * the text.
     */
    public CheckTextRow(String central, String facet, boolean fill, Color fg, int itemWidth, boolean met){
        
        super();
        
        width = itemWidth;
        filled = met;
        
        setOpaque(false);
        
        swatch = new FixedWidthPanel(5,fg);
        
        checkBox = new FixedWidthCheckBox(central,200);
        foreground = checkBox.getForeground();
        checkBox.setSelected(fill);
        textField = new JTextField(facet);
        
        // Only the text field gets horizontal weight 1.0, so any extra row width goes to it while
        // the swatch and check box keep their preferred widths.
        addComponent(swatch,0,0,1,1,0,0,0.0,0.0,GridBagConstraints.BOTH);
        addComponent(checkBox,1,0,1,1,0,0,0.0,0.0,GridBagConstraints.BOTH);
        addComponent(textField,2,0,1,1,0,0,1.0,0.0,GridBagConstraints.BOTH);
        
        // Registers the text field with the navigator under index 0; onRowSelected forwards its
        // index to the same navigator.
        layout.bindNavigation(textField, 0);
        
    }

    public void onRowSelected(int j){
    	
        layout.focusComponent(j);
    }

    /**
     * The width comes from the constructor and onRowChanged; for example, itemWidth 600 after
     * onRowChanged(40) gives 560. The height follows the layout.
     */
    public Dimension getPreferredSize(){
        return new Dimension(width-reservedWidth,super.getPreferredSize().height);
    }
    
    public void onRowChanged(int offset){
        
        reservedWidth = offset;
    }
    
    /**
     * A missing item is shown in red with its display name. Any other item uses the default color
     * and its ingredient's name.
     */
    public void itemAdded(ShoppingListItem item){
    	
    	this.item = item;
    	
    	if(item.isMissing()) setTextColor( ShoppingListItem.RED);
    	else setTextColor(foreground);
    	
    	if(item.isMissing()) setCheckLabel(item.getDisplayName());
    	else setCheckLabel(item.getIngredient().getName());
        setChecked(item.isShowInList());
        setTextValue(item.getPreparedNote());
    }
    
    public void onEnabledChanged(boolean enabled){
        swatch.setOpaque(enabled);
    }
    
    /**
     * The single check state goes to both the list and plan flags, so an unchecked row hides the
     * item from both.
     */
    public void itemRemoved(ShoppingListItem shoppingItem){
    	
        shoppingItem.setShowInList(isChecked());
        shoppingItem.setShowInPlan(isChecked());
        shoppingItem.setPreparedNote(getTextValue());
    }
    
    public void setTextColor(Color tc){
    	
    	checkBox.setForeground(tc);
    	textField.setForeground(tc);
    }
    public void setCheckLabel(String name){
    	
    	checkBox.setText(name);
    }
    public boolean isChecked(){
    	
    	return checkBox.isSelected();
    }
    public void setChecked(boolean met){
    	
    	checkBox.setSelected(met);
    }
    public String getTextValue(){
    	
    	return textField.getText();
    }
    public void setTextValue(String text){
    	
    	textField.setText(text);
    }
}
