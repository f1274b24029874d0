package norrirex.shoppinglist;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.JTextComponent;

/**
 * Editable combo box whose dropdown, when autoSearch is on, is rebuilt from searches of the store
 * on the text typed. Its own listeners hear only about picks of an existing entry, never about
 * free text.
 */
public class IngredientChoiceBox extends FixedWidthComboBox implements ActionListener
{
	private Category3 store;
	private boolean autoSearch=false;
	private Vector listeners=new Vector();

	public IngredientChoiceBox(Category3 store,String defValue,int width,boolean autoSearch)
	{
		super(new Vector(),width);

		// remember details
		this.store=store;
		this.autoSearch=autoSearch;

		// set properties
		this.setOpaque(false);
		this.setFocusable(true);
		this.setEditable(true);
		this.setToolTipText(ShoppingList.getLocalizedString("getNewItemChoiceCBBTip"));
		((JComponent)(this.getEditor().getEditorComponent())).setToolTipText(
			ShoppingList.getLocalizedString("getNewItemChoiceCBBTip"));
		this.getEditor().getEditorComponent().setForeground(ShoppingListItem.RED);

		// populate component
		setSelectedItem(defValue);

		// create a new renderer for the combo box that displays category+name
		this.setRenderer(new BasicComboBoxRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list,Object value,int index,
				boolean isSelected,boolean cellHasFocus)
			{
				if(value instanceof ListItem)
				{
					// Shows list entries as "group:name", e.g. "Dairy:Milk". The parent of every
					// ListItem must be a GroupNode or this cast throws.
					value=((GroupNode)(((ListItem)value).getParent())).getName()
						+":"+((ListItem)value).getName();
				}
				return super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
			}
		});

		// activate searching
		if(autoSearch)
		{
			// Goes to the superclass because addActionListener below is overridden to fill the
			// private list. Calling it on this would only add the box to its own list, and it
			// would never hear the combo's events.
			super.addActionListener(this);
			this.addPopupMenuListener(new PopupMenuListener()
			{
				boolean updating=false;

				public void popupMenuCanceled(PopupMenuEvent e)
				{
				}
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
				{
				}
				public void popupMenuWillBecomeVisible(PopupMenuEvent e)
				{
					// hidePopup/showPopup below trigger this callback again, and the flag stops
					// that from running a second search. Searching happens only while nothing real
					// is chosen.
					if((!updating)&&((getSelectedIndex()==-1)||("".equals(getSelectedItem()))))
					{
						String origValue=((JTextComponent)
							(getEditor().getEditorComponent())).getText();
						setIngredientText(origValue);
						updating=true;
						// Closing and reopening shows the popup with the model the search has just
						// installed.
						hidePopup();
						showPopup();
						updating=false;
					}
				}
			});
		}
	}

	/**
	 * With autoSearch off nothing in this class calls fireActionListeners, so listeners added here
	 * get no events from the box.
	 */
	public void addActionListener(ActionListener listener)
	{
		listeners.add(listener);
	}
	public void removeActionListener(ActionListener listener)
	{
		listeners.remove(listener);
	}
	public void fireActionListeners(ActionEvent e)
	{
		Enumeration enumeration=listeners.elements();
		while(enumeration.hasMoreElements())
		{
			((ActionListener)enumeration.nextElement()).actionPerformed(e);
		}
	}

	/**
	* When an item in the combo box is selected, its value is decoded using the item choice search engine and
	* replaced with dropdown strings.
	*/
	private void searchSelectedItem()
	{
		Object selected=getSelectedItem();
		if(selected instanceof String)
		{
			searchIngredients((String)selected);
		}
	}

	private void searchIngredients(String ingredient)
	{
		// build search engine
		TreeSearcher searcher=new TreeSearcher(store);

		// convert ingredient text to string list
		String oIngredient=ingredient.toLowerCase().trim();
		// Blank or whitespace-only text resets the list to one "" entry.
		if(!oIngredient.equals(""))
		{
			// remove ignored terms
			if(oIngredient.startsWith(UnitTable.getBundleString(store.getLocale(),
				"ingredientParseIgnoredTerm")))
			{
				// Only a leading occurrence is stripped, and only once.
				oIngredient=oIngredient.substring(UnitTable.getBundleString(store.getLocale(),
					"ingredientParseIgnoredTerm").length());
			}

			// search for the string before the first comma
			String searchString=UiUtil.splitOn(oIngredient,',')[0];
			if(!searchString.equals(""))
			{
				Vector vResults=searcher.search(searchString,false);
				// if there are no results, repeat compound search term on individual strings
				if(vResults.size()==0)
				{
					// split to individual words
					String[] oIngrComponents=UiUtil.splitOn(searchString,' ');
					for(int i=0;i<oIngrComponents.length;i++)
					{
						// Words of one or two characters are skipped. removeAll then addAll keeps
						// each hit once, placing this word's hits last.
						if(oIngrComponents[i].length()>2)
						{
							Vector tmpVec=searcher.search(oIngrComponents[i],false);
							vResults.removeAll(tmpVec);
							vResults.addAll(tmpVec);
						}
					}
					// if there's still no results, search wildcard
					if(vResults.size()==0)
					{
						// A wildcard over the whole phrase is the last resort, tried only when no
						// single word matched.
						vResults=searcher.search(searchString+"*",false);
					}
				}
				// The model is never empty. A "" selection counts as "nothing chosen" in
				// actionPerformed and in the popup listener.
				if(vResults.size()==0) vResults.add("");

				// populate the drop menu
				this.setModel(new DefaultComboBoxModel(vResults));
			}
			
			// set user input as combo box edit value
			this.setSelectedItem(searchString);
		}
		else
		{
			Vector emptyVec=new Vector();
			emptyVec.add("");
			this.setModel(new DefaultComboBoxModel(emptyVec));
		}
	}
	public void setIngredientText(String text)
	{
		((JTextComponent)(this.getEditor().getEditorComponent())).setText(text);
		setSelectedItem(text);
		if(autoSearch) searchSelectedItem();
	}
	public void actionPerformed(ActionEvent e)
	{
		// If no item is selected, the editor is actually offering a new, unknown ingredient,
		// and the combo box should be updated accordingly.
		if((this.getSelectedIndex()==-1)||("".equals(this.getSelectedItem())))
		{
			searchIngredients(((JTextComponent)(this.getEditor().getEditorComponent())).getText());
		}
		// If an item is selected, the action should be passed
		// to all listeners, so they can deal with the selection
		else
		{
			fireActionListeners(e);
		}
	}
}
