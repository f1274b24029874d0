/*
 * Renders and edits one table cell, holding two prebuilt row views and choosing between them by
 * item type: IngredientItem2 items use the detail view and all others use the standard view.
 * setValue loads the item into the matching view, isEditable writes that view's edits back into
 * the same item, and getValue returns item.clone().
 */
package norrirex.shoppinglist;

import java.awt.Component;

public class ItemTableViewStamp extends EditablePanel implements ActiveStateListener {
    
    ItemRow standardView;
    ValueRowPanel detailView;
    
    ListItem item;
    
    public ItemTableViewStamp(boolean mode, int realWidth){
        
        standardView = new ItemRow(false,"","",realWidth,mode);
        detailView = new ValueRowPanel(false,"","",realWidth,mode);
    }
    public KeyNavigator getDetails(){
        return standardView.getModel();
    }
    public Component getComponent(){
        if(item instanceof IngredientItem2) return detailView;
        return standardView;
    }
    /**
     * Any exception, including a failed cast of a non-ListItem value, is printed and swallowed;
     * item keeps its previous value if the cast fails.
     */
    public void setValue(Object sh, boolean mode){
        
        try {
            item = (ListItem)sh;
            
            if(item instanceof IngredientItem2){
            	
                detailView.onItemAdded(item);
                detailView.setReadOnly(mode);
                
            } else {
                standardView.onItemAdded(item);
                standardView.setReadOnly(mode);
            }
        } catch (Exception e){
            System.out.println("ItemTableViewStamp, exception caught!");
            e.printStackTrace();
        }
    }
    
    public Object getValue(){
    	return item.clone();
    }
    
    /**
     * Always returns true, but first commits the visible view's edits into item, so it needs a
     * prior setValue.
     */
    public boolean isEditable() {
        
        if(item instanceof IngredientItem2){
            detailView.onItemRemoved(item);
        } else {
            standardView.onItemRemoved(item);
        }
        
        return true;
    }
    /**
     * The argument is passed to both views as a width.
     */
    public void setSelectedIndex(int i){
        
        standardView.setPreferredWidth(i);
        detailView.setWidth(i);
    }
    public void setActive(boolean mode){
    }
	@Override
	public void removeRow(int delta) {
		if(item instanceof IngredientItem2){
            detailView.setFocusIndex(delta);
        } else {
            standardView.setQuantity(delta);
        }
	}
}
