/*
 * Swing list of recipes backed by a RecipeList, used to pick recipes and to add a new one next to
 * the selection. Selection is converted to and from Recipe objects through the model's index
 * methods. A transfer handler is installed only when dragging is enabled, and setEditable turns it
 * on or off.
 */
package norrirex.shoppinglist;

import java.io.IOException;

public class ItemList extends DraggableList
{
	protected RecipeList model;
	
	public ItemList(Category3 folder, RecipeList model, boolean dragEnabled, boolean dropEnabled)
	{
		super(dragEnabled,false);
		this.model = model;
		setModel(model);
		setCellRenderer(new RecipeListCellRenderer());
		if (dragEnabled)
			setTransferHandler(new ListTransferHandler2(model,this,dragEnabled,!dropEnabled,1));
	}
	public void setEditable(boolean enabled)
	{
		ListTransferHandler dt = (ListTransferHandler)getTransferHandler();
		if (dt!=null)
		{
			dt.setDisabled(!enabled);
		}
	}
	public Recipe advanceSelection() throws IOException, ListException
	{
		// Ends any search first and reselects the same recipe, so the index used below refers to
		// the full list.
		if (model.isSearching())
		{
			Recipe selectedItem = (Recipe)getSelectedValue();
			model.endSearch();
			setSelectedValue(selectedItem,true);
		}
		if (model instanceof Cookbook)
		{
			int currentSelectedIndex = getSelectedIndex();
			// A Cookbook inserts the new recipe right after the selected one; with nothing
			// selected, -1 is passed on unchanged.
			if (currentSelectedIndex!=-1) currentSelectedIndex++;
			int newSelectedIndex = ((Cookbook)model).addRecipeAt(currentSelectedIndex);
			setSelectedIndex(newSelectedIndex);
		}
		else setSelectedIndex(model.addNewRecipe());
		return getSelectedItem();
	}
	public Recipe getSelectedItem()
	{
		return model.getRecipe(getSelectedIndex());
	}
	public void setSelectedItem(Recipe entry)
	{
		int index = model.indexOfRecipe(entry);
		// A recipe that is not in the model clears the selection.
		if (index > -1) setSelectedIndex(index);
		else clearSelection();
	}
	public Recipe[] getSelectedItems()
	{
		return model.getRecipesAt(getSelectedIndices());
	}
}
