/*
 * Holds a shopping list as the root of a Swing tree. Its children are a Vector of GroupNode
 * entries, each holding ListItem entries and separators, plus one tracked CopyableTreeNode used as
 * the list for additional items. insert and remove keep that tracked reference in step with the
 * children, and ensureAdditionalList and refreshCategories move it to the end. A word index, the
 * global settings and the substitution options are built lazily on first request and cached until
 * the matching clear method sets them back to null. The visible and non-empty helpers map
 * positions between the full child list and filtered views of it.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * This class represents the grocery categories in a shopping list. Categories
 * implement javax.swing.tree.MutableTreeNode. A Category object contains all the
 * information of a grocery category for the grocery list. It also implements cloning
 * and deep copying methods.
 */

public class Category3 implements MutableTreeNode
{
	/**
	 * Read once when the class is initialized; Integer.parseInt throws NumberFormatException for a
	 * missing or non-numeric preference, which makes class initialization fail.
	 */
	private static int maxTemplateId = Integer.parseInt( norrirex.shoppinglist.ShoppingList.getPreference( "maxTemplateId" ) );

	private int templateId;
	private Locale locale;
	private String name;
	private String description;
	private String notes;

	private Vector categories;

	/**
	 * The child registered as the additional item list; set by insert or ensureAdditionalList and
	 * cleared when a CopyableTreeNode child is removed through remove.
	 */
	private CopyableTreeNode additionalList = null;

	/**
	 * Maps each word to a Vector of the ListItem objects that report it; null means not built yet,
	 * and getIndex2 builds it on demand.
	 */
	private Hashtable index = null;
	
	private GlobalSettings settings = null;
	
	private SubstitutionList options = null;
		
	public Category3( int templateId, Locale locale, String name, String description )
	{
		this.templateId = templateId;
		this.locale = locale;
		this.name = name;
		this.description = description;
		notes = "";
		categories = new Vector();
	}

	/**
	 * Drops the cached word index so the next getIndex2 call rebuilds it; no method in this class
	 * calls it when items change, so callers must call it after editing items.
	 */
	protected void clearIndex()
	{
		index = null;
	}

	/**
	 * Builds the word index from scratch. Example: if two items both report the word salt, the
	 * table maps salt to a Vector holding each of them once; an item that reports the same word
	 * twice is still added only once, because of the contains check.
	 */
	private void rebuildIndex()
	{
		if ( index == null )
		{
			index = new Hashtable();
		}
		else
		{
			index.clear();
		}

		// Subtracting the additional lists assumes they sit at the end of the children, as
		// ensureAdditionalList arranges; otherwise the last regular category would be skipped
		// instead.
		int categoryCount = getChildCount() - countAdditionalLists();
	
		// Loop over all the categories in this grocery list and add their items to the index.
		for ( int i = 0; i < categoryCount; i++ )
		{
			GroupNode category = getCategory(i);
			// Separators are not indexed; getItem is asked for as many positions as the group has
			// non-separator children.
			int itemCount = category.getChildCount() - category.countSeparators();
	
			for ( int j = 0; j < itemCount; j++ )
			{
				ListItem item = category.getItem(j);
	
				String[] words = item.getWords();
	
				for ( int k = 0; k < words.length; k++ )
				{
					Vector v = (Vector) index.get( words[k] );
					if ( v == null )
					{
						v = new Vector();
					}
	
					if ( !v.contains( item ) )
					{
						v.add( item );
					}
	
					// The put matters only for a newly created Vector; for an existing one it
					// stores the same object again.
					index.put( words[k], v );
				}
			}
		}
	}

	public Hashtable getIndex2()
	{
		if ( index == null )
		{
			rebuildIndex();
		}

		return index;
	}

	/**
	 * Linear search over every child, the additional list included, since getCategoryCount counts
	 * all children; returns the first item with a matching id, or null.
	 */
	public ListItem getRecipeById( int id )
	{
		for ( int i = 0; i < getCategoryCount(); i++ )
		{
			GroupNode category = getCategory(i);
			
			for ( int j = 0; j < category.countItems(); j++ )
			{
				ListItem item = category.getItem( j ); 
				if ( item.getId() == id )
				{
					return item;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first child whose list id matches, or null when none does.
	 */
	public GroupNode getCategoryById( int id )
	{
		for ( int i = 0; i < getCategoryCount(); i++ )
		{
			GroupNode category = getCategory(i);
			if ( category.getListId() == id )
			{
				return category;
			}
		}
		
		return null;
	}
	
	public boolean getAllowsChildren()
	{
		return true;
	}
	
	public int getChildCount()
	{
		return( categories.size() );
	}
	
	public boolean isLeaf()
	{
		return false;
	}
	
	/**
	 * The list is always the tree root, so it reports no parent, and setParent and
	 * removeFromParent below do nothing.
	 */
	public TreeNode getParent()
	{
		return( null );
	}
	
	public Enumeration children()
	{
		return( categories.elements() );
	}
	
	public TreeNode getChildAt( int index )
	{
		return( (TreeNode) categories.elementAt( index ) );
	}
	
	public int getIndex( TreeNode node )
	{
		return( categories.indexOf( node ) );
	}
	
	/**
	 * Inserting any CopyableTreeNode makes it the tracked additional list, replacing an earlier
	 * one; the child's parent link is set to this list.
	 */
	public void insert( MutableTreeNode newChild, int childIndex )
	{
		categories.add( childIndex, newChild );
		newChild.setParent( this );
		
		if ( newChild instanceof norrirex.shoppinglist.CopyableTreeNode )
		{
			additionalList = (CopyableTreeNode) newChild;
		}
	}
	
	public void remove( int index )
	{
		// The child is fetched before removal because afterwards the index no longer points at it.
		MutableTreeNode child = (MutableTreeNode) getChildAt( index );
		
		categories.remove( index );
		child.removeFromParent();

		if ( child instanceof CopyableTreeNode )
		{
			additionalList = null;
		}
	}
	
	public void remove( MutableTreeNode child )
	{
		categories.remove( child );
		child.removeFromParent();
		
		if ( child instanceof norrirex.shoppinglist.CopyableTreeNode )
		{
			additionalList = null;
		}
	}

	public void setParent( MutableTreeNode newParent )
	{
	}
	
	public void removeFromParent()
	{
	}
	
	/**
	 * Copies id, name, description and notes from another Category3, throwing ClassCastException
	 * for any other type; locale and children stay as they are.
	 */
	public void setUserObject( Object object )
	{
		Category3 c = (Category3) object;
		templateId = c.getTemplateId();
		name = c.getName();
		description = c.getDescription();
		notes = c.getNotes();
	}
	
	/**
	 * Clears the notes and calls reset on every item of every child, then refreshCategories moves
	 * the additional list to the end and rebuilds each child's separators.
	 */
	public void resetAll()
	{
		setNotes( "" );

		for ( int i = 0; i < getCategoryCount(); i++ )
		{
			for ( int j = 0; j < getCategory(i).countItems(); j++ )
			{
				getCategory(i).getItem(j).reset();
			}
		}

		refreshCategories();
	}
	
	/**
	 * Removes the child by position only, without the parent and additional-list bookkeeping that
	 * remove performs.
	 */
	public void removeCategoryAt( int pos )
	{
		categories.removeElementAt( pos );
	}

	/**
	 * The new GroupNode gets this list as owner and goes in at pos, shifting later children right;
	 * pos must lie within 0 to the child count.
	 */
	public void insertCategory( int pos, int categoryId, String categoryName, boolean isQty )
	{
		GroupNode source = new GroupNode( this, categoryId, categoryName, isQty );

		categories.insertElementAt( source, pos );
	}

	public void addCategory( int categoryId, String categoryName, boolean isQty )
	{
		GroupNode source = new GroupNode( this, categoryId, categoryName, isQty );

		categories.addElement( source );
	}

	/**
	 * Only forwards to the given group's addSeparator; this list itself is unchanged.
	 */
	public void setCategoryOptions( GroupNode changeList, boolean isQty, String name, String notes )
	{
		changeList.addSeparator( isQty, name, notes );
	}

	/**
	 * Counts only CopyableTreeNode children that pass isCategoryVisible.
	 */
	public int countVisibleAdditionalLists()
	{
		int count = 0;

		Enumeration e = categories.elements();

		while ( e.hasMoreElements() )
		{
			GroupNode category = (GroupNode) e.nextElement();
			if ( category instanceof CopyableTreeNode )
			{
				if ( isCategoryVisible( category ) )
				{
					count++;
				}
			}
		}

		return count;
	}

	public int countAdditionalLists()
	{
		int count = 0;

		Enumeration e = categories.elements();

		while ( e.hasMoreElements() )
		{
			Object comp = e.nextElement();

			if ( comp instanceof CopyableTreeNode )
			{
				count++;
			}
		}

		return count;
	}

	/**
	 * Creates and appends a default additional list only when none is tracked; an existing one is
	 * returned as is, without the rename and move done by ensureAdditionalList.
	 */
	public CopyableTreeNode getAdditionalItemList()
	{
		if ( additionalList != null )
		{
			return additionalList;
		}

		ensureAdditionalList();

		return additionalList;
	}

	/**
	 * Passes every field to addItem on the child at pos.
	 */
	public void updateRecipeAt( int pos, int id, String amount, String preMeasure, String measure, boolean qtyFixed, String item, String prepIngr, String prepNotes, String semiOptional, String optional, String checked, float totalPrice )
	{
		((GroupNode) categories.elementAt( pos )).addItem( id, amount, preMeasure, measure, qtyFixed, item, prepIngr, prepNotes, semiOptional, optional, checked, totalPrice );
	}

	public void updateCategoryAt( int pos, String name, String notes, boolean isQty )
	{
		((GroupNode) categories.elementAt( pos )).addSimpleItem( name, notes, isQty );
	}

	public int getCategoryCount()
	{
		return categories.size();
	}

	public GroupNode getCategory( int pos )
	{
		return (GroupNode) categories.elementAt( pos );
	}

	public int getTemplateId()
	{
		return templateId;
	}

	protected void setTemplateId( int templateId )
	{
		this.templateId = templateId;
	}

	public Locale getLocale()
	{
		return locale;
	}

	public void setLocale( Locale locale )
	{
		this.locale = locale;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes( String notes )
	{
		this.notes = notes;
	}

	/**
	 * Joins with a newline unless the notes are empty: notes eggs plus milk gives eggs\nmilk,
	 * while empty notes plus milk gives milk.
	 */
	public void appendNotes( String notes )
	{
		if ( this.notes.equals( "" ) )
		{
			this.notes = notes;
		}
		else
		{
			this.notes = this.notes + "\n" + notes;
		}
	}

	/**
	 * Deep copy: each child's copy goes through insert, so the copies get the new list as parent
	 * and a copied CopyableTreeNode becomes the new list's tracked additional list.
	 */
	public Object copyWithCategories()
	{
		Category3 t = new Category3( templateId, locale, name, description );
		t.setNotes( notes );

		for ( int i = 0; i < categories.size(); i++ )
		{
			t.insert( (MutableTreeNode) ((GroupNode) categories.get( i )).copy(), i );
		}

		return t;
	}

	/**
	 * Copies only the header fields and notes; the clone starts with no children.
	 */
	public Object clone()
	{
		Category3 c = new Category3( templateId, locale, name, description );
		c.setNotes( notes );

		return c;
	}

	/**
	 * Compares id, name, description and notes only, so locale and children do not affect
	 * equality.
	 */
	public boolean equals( Object object )
	{
		if ( object instanceof Category3 )
		{
			Category3 t = (Category3) object;

			return( templateId == t.getTemplateId() &&
							name.equals( t.getName() ) &&
							description.equals( t.getDescription() ) &&
							notes.equals( t.getNotes() ) );
		}

		return false;
	}
	
	/**
	 * A category is visible while it is not done; a done one stays visible while it still has
	 * checked items.
	 */
	private boolean isCategoryVisible( GroupNode category )
	{
		return !category.isDone() || category.countCheckedItems() > 0;
	}
	
	public int countVisibleCategories()
	{
		int count = 0;

		Enumeration e = categories.elements();
		while ( e.hasMoreElements() )
		{
			GroupNode category = (GroupNode) e.nextElement();
			if ( isCategoryVisible( category ) )
			{
				count++;
			}
		}

		return count;
	}

	/**
	 * Maps a position in the visible view to a child index. Example with visibility true, false,
	 * true and pos 1: child 0 drops pos to 0, child 1 leaves it, child 2 drops it to -1 and the
	 * loop stops, returning 2. A pos past the last visible child returns the last child index, and
	 * an empty list returns -1.
	 */
	public int findVisibleCategoryIndex( int pos )
	{
		int index = -1;

		Enumeration e = categories.elements();
		while ( e.hasMoreElements() && pos >= 0 )
		{
			index += 1;
			GroupNode category = (GroupNode) e.nextElement();
			if ( isCategoryVisible( category ) )
			{
				pos -= 1;
			}
		}

		return index;
	}

	/**
	 * Inverse of findVisibleCategoryIndex: with visibility true, false, true, pos 2 counts two
	 * visible children in 0..2 and returns 1. Returns -1 for a negative pos or a hidden child.
	 */
	public int getVisibleIndex( int pos )
	{
		int index = -1;

		if ( pos > -1 )
		{
			GroupNode list = (GroupNode) categories.get( pos );
			if ( isCategoryVisible( list ) )
			{
				for ( int i = 0; i <= pos; i++ )
				{
					if ( isCategoryVisible( (GroupNode) categories.get( i ) ) )
					{
						index += 1;
					}
				}
			}
		}

		return index;
	}

	/**
	 * The non-empty helpers mirror the visible ones but test only for checked items, ignoring the
	 * done state.
	 */
	public int countNonEmptyCategories()
	{
		int count = 0;

		Enumeration e = categories.elements();
		while ( e.hasMoreElements() )
		{
			GroupNode category = (GroupNode) e.nextElement();
			if ( category.countCheckedItems() > 0 )
			{
				count++;
			}
		}

		return count;
	}

	public int findNonEmptyCategoryIndex( int pos )
	{
		int index = -1;

		Enumeration e = categories.elements();
		while ( e.hasMoreElements() && pos >= 0 )
		{
			index += 1;
			GroupNode category = (GroupNode) e.nextElement();
			if ( category.countCheckedItems() > 0 )
			{
				pos -= 1;
			}
		}

		return index;
	}

	public int getNonEmptyIndex( int pos )
	{
		int index = -1;

		if ( pos > -1 )
		{
			GroupNode list = (GroupNode) categories.get( pos );
			if ( list.countCheckedItems() > 0 )
			{
				for ( int i = 0; i <= pos; i++ )
				{
					if ( ((GroupNode) categories.get( i )).countCheckedItems() > 0 )
					{
						index += 1;
					}
				}
			}
		}

		return index;
	}

	/**
	 * Either renames the tracked list to the default name preference and moves it to the last
	 * position, or creates a new one with that name and appends it; after this call the tracked
	 * list is the last child.
	 */
	public void ensureAdditionalList()
	{
		if ( additionalList != null )
		{
			additionalList.setName( norrirex.shoppinglist.ShoppingList.getPreference( "defaultAdditionalItemListName" ) );

			// Make sure it's at the very end.
			categories.remove( additionalList );
			categories.add( additionalList );
		}
		else
		{
			additionalList = new CopyableTreeNode( this, norrirex.shoppinglist.ShoppingList.getPreference( "defaultAdditionalItemListName" ) );
			categories.addElement( additionalList );
		}
	}

	/**
	 * ensureAdditionalList runs first so the loop also rebuilds the separators of a newly created
	 * additional list.
	 */
	public void refreshCategories()
	{
		// Make sure the additionalItems list is at the very end.
		ensureAdditionalList();

		Enumeration e = categories.elements();

		while ( e.hasMoreElements() )
		{
			refreshCategory( (GroupNode) e.nextElement() );
		}
	}

	public void refreshCategory( GroupNode category )
	{
		category.rebuildSeparators();
	}

	public void clearSettings()
	{
		settings = null;
	}
	
	/**
	 * Loaded on first call; if loading throws IOException a default GlobalSettings is cached
	 * instead, so no later call retries until clearSettings.
	 */
	public GlobalSettings getSettings()
	{
		try
		{
			if ( settings == null )
			{
				settings = GlobalSettings.load();
			}
		}
		catch ( IOException ex )
		{
			settings = new GlobalSettings();
		}

		return settings;
	}

	public void clearOptions()
	{
		options = null;
	}
	
	/**
	 * Same lazy pattern as getSettings: an IOException on load caches a new SubstitutionList until
	 * clearOptions.
	 */
	public SubstitutionList getOptions()
	{
		try
		{
			if ( options == null )
			{
				options = SubstitutionList.load();
			}
		}
		catch ( IOException ex )
		{
			options = new SubstitutionList();
		}

		return options;
	}
}
