/*
 * Check box of width 200 that mirrors a list item's name and merged flag: onItemAdded copies them
 * in, and onItemRemoved writes the selection back to merged.
 */
package norrirex.shoppinglist;

import java.awt.Color;

@SuppressWarnings("serial")
public class ItemCheckBox extends FixedWidthCheckBox implements MenuListener {
    
	private Color color = null;
	
    public ItemCheckBox(String name, boolean merge){
        super(name,200);
        
        // The background is set, but setOpaque(false) below keeps it from being filled.
        setBackground(ShoppingList.panelBackground);
        
        setSelected(merge);
        
        setOpaque(false);
    }
        
    public void onItemAdded(ListItem shoppingItem){
        
        setText(shoppingItem.getName());
        setSelected(shoppingItem.isMerged());
    }
    public void onItemRemoved(ListItem item){
        item.setMerged(isSelected());
    }
    
    public void setBusy(boolean b){
		
    	if(color != null) setOpaque(b);
	}
	public void setReadOnly(boolean b){
		if(this.color == null) setOpaque(b);
	}
}
