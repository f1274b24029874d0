/*
 * Holds one named group of list items as a mutable Swing tree node with an id, a done flag and an
 * ordered Vector of ListItem children, some of them IngredientItem2 entries that act as
 * separators. New nodes take their id from a counter kept in the ShoppingList preferences and
 * saved on every allocation. Several methods translate between raw child positions and positions
 * among shown items (see isShown) or among items whose isMerged() is true. Nodes sort by
 * locale-aware collation of their names, using the parent's locale.
 */
package norrirex.shoppinglist;

import java.io.Serializable;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class GroupNode implements MutableTreeNode, Serializable, Comparable {
	/**
	 * Read once when the class loads, so the "maxItemListId" preference must hold an integer, or
	 * Integer.parseInt throws and the class cannot initialise.
	 */
	private static int maxListId = Integer.parseInt(ShoppingList.getPreference("maxItemListId"));
	private Category3 parent;
	private int listId;
	private String name;
	private Vector children;
	private boolean done;
	/**
	 * Transient, so it is null again after deserialization; compareTo rebuilds it on first use.
	 */
	private transient Collator collator = null;
	
	/**
	 * Keeps the given id without touching the counter; copy and clone use this path.
	 */
	public GroupNode(Category3 parent, int listId, String name, boolean done) {
		this.parent = parent;
		this.listId = listId;
		this.name = name;
		this.done = done;
		children = new Vector();
	}
	
	/**
	 * Takes a fresh id, which also writes and saves the preferences.
	 */
	public GroupNode(Category3 parent, String name, boolean done) {
		this.listId = allocateId();
		this.parent = parent;
		this.name = name;
		this.done = done;
		children = new Vector();
	}
	
	public void initCollator() {
		collator = Collator.getInstance(getLocale());
	}
	
	/**
	 * Casts the argument to GroupNode, so comparing with any other type throws ClassCastException;
	 * the lazy collator comes from the parent's locale, so a parent must be set before the first
	 * comparison.
	 */
	public int compareTo(final Object target) {
		if (collator == null) {
			initCollator();
		}
		return collator.compare(getName(), ((GroupNode)target).getName());
	}
	
	/**
	 * Synchronized so two concurrent callers cannot receive the same id, and saved immediately so
	 * ids keep rising across restarts; with a stored value of 41 this returns 42 and stores "42".
	 */
	private static synchronized int allocateId() {
		maxListId++;
		ShoppingList.setPreference("maxItemListId", String.valueOf(maxListId));
		ShoppingList.savePreferences();
		return maxListId;
	}
	
	/**
	 * Builds a deep copy with the same parent, id, name and done flag, cloning each child through
	 * ListItem.clone at its original index; insert reparents every clone to the copy.
	 */
	public Object copy() {
		GroupNode n = new GroupNode(parent, listId, name, done);
		for (int i=0; i<children.size(); i++) {
			n.insert((MutableTreeNode)((ListItem)children.get(i)).clone(), i);
		}
		return n;
	}
	
	/**
	 * Gives a node with no parent and no children, unlike copy.
	 */
	public Object clone() {
		return new GroupNode(null, listId, name, done);
	}
	
	/**
	 * Equality uses only id, name and done; parent and children are ignored.
	 */
	public boolean equals(Object o) {
		if (o instanceof GroupNode) {
			GroupNode other = (GroupNode)o;
			return (listId == other.getListId()
					&& name.equals(other.getName())
					&& done == other.isDone());
		} else {
			return false;
		}
	}
	
	public boolean getAllowsChildren() {
		return true;
	}
	
	public int getChildCount() {
		return children.size();
	}
	
	public boolean isLeaf() {
		return false;
	}
	
	public TreeNode getParent() {
		return parent;
	}
	
	public Enumeration children() {
		return children.elements();
	}
	
	public TreeNode getChildAt(int childIndex) {
		return (TreeNode)children.elementAt(childIndex);
	}
	
	public int getIndex(TreeNode node) {
		return children.indexOf(node);
	}
	
	/**
	 * Adds at the index first and then points the child back at this node, so the two links stay
	 * consistent.
	 */
	public void insert(MutableTreeNode child, int index) {
		children.add(index, child);
		child.setParent(this);
	}
	
	/**
	 * Drops the node from the child list and then asks it to clear its own parent link.
	 */
	public void remove(MutableTreeNode node) {
		children.remove(node);
		node.removeFromParent();
	}
	
	public void remove(int index) {
		MutableTreeNode node = (MutableTreeNode)getChildAt(index);
		children.remove(index);
		node.removeFromParent();
	}
	
	/**
	 * Only clears this node's parent reference; the parent's child list still holds this node.
	 */
	public void removeFromParent() {
		this.parent = null;
	}
	
	public void setParent(MutableTreeNode newParent) {
		// Any MutableTreeNode other than a Category3 throws ClassCastException here.
		parent = (Category3)newParent;
	}
	
	/**
	 * Takes id, name and done from another GroupNode; parent and children stay unchanged.
	 */
	public void setUserObject(Object o) {
		GroupNode n = (GroupNode)o;
		listId = n.getListId();
		name = n.getName();
		done = n.isDone();
	}
	
	/**
	 * The new ListItem receives this node through its constructor, so no setParent call follows.
	 */
	public void insertItem(int index, int id, String name, String code, String backup, boolean add, String lang, String description, String refto, String pricelinks, String pricetemplate, String purchaseunits, float totalprice) {
		ListItem i = new ListItem(this, id, name, code, backup, add, lang, description, refto, pricelinks, pricetemplate, purchaseunits, totalprice);
		children.insertElementAt(i, index);
	}
	
	/**
	 * Gathers every IngredientItem2 child, removes them all, re-appends the non-empty ones at the
	 * end in their old order, then appends two new invisible blank separators; for example [A, S1
	 * empty, B, S2] becomes [A, B, S2, blank, blank].
	 */
	public void rebuildSeparators() {
		Vector separators = new Vector();
		Enumeration it = children.elements();
		while (it.hasMoreElements()) {
			ListItem o = (ListItem)it.nextElement();
			if (o instanceof IngredientItem2) {
				separators.add(o);
			}
		}
		
		Enumeration it2 = separators.elements();
		while (it2.hasMoreElements()) {
			children.remove(it2.nextElement());
		}
		
		it2 = separators.elements();
		while (it2.hasMoreElements()) {
			IngredientItem2 s =(IngredientItem2) it2.nextElement();
			if (!s.isEmpty()) {
				children.add(s);
			}
		}
		
		addSeparator(false, "", "");
		addSeparator(false, "", "");
	}
	
	public void addSeparator(boolean visible, String name, String ri) {
		IngredientItem2 l = new IngredientItem2(this, visible, name, ri);
		children.addElement(l);
	}
	
	public int countSeparators() {
		int count=0;
		Enumeration it = children.elements();
		while (it.hasMoreElements()) {
			Object obj = it.nextElement();
			if (obj instanceof IngredientItem2) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * An item is shown when the group is not done and the item is not refused, or always when it
	 * is merged; in a done group only merged items count as shown.
	 */
	private boolean isShown(ListItem i) {
		return (!isDone() && !i.isRefuse()) || i.isMerged();
	}
	
	public int countShownSeparators() {
		int count=0;
		Enumeration it = children.elements();
		while (it.hasMoreElements()) {
			Object obj = it.nextElement();
			if (obj instanceof IngredientItem2) {
				if (isShown((ListItem)obj)) {
					count++;
				}
			}
		}
		return count;
	}
	
	public void addItem(int id, String name, String code, String backup, boolean add, String lang, String description, String refto, String pricelinks, String pricetemplate, String purchaseunits, float totalprice) {
		ListItem i = new ListItem(this, id, name, code, backup, add, lang, description, refto, pricelinks, pricetemplate, purchaseunits, totalprice);
		children.addElement(i);
	}
	
	public void addSimpleItem(String name, String refto, boolean visible) {
		ListItem i = new ListItem(this, name, refto, visible);
		children.addElement(i);
	}
	
	/**
	 * Counts every child, separators included.
	 */
	public int countItems() {
		return children.size();
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public ListItem getItem(int index) {
		return (ListItem)children.elementAt(index);
	}
	
	protected Category3 getParentList() {
		return parent;
	}
	
	public boolean hasCheckedItem() {
		boolean found = false;
		Enumeration it = children.elements();
		// Stops at the first merged child.
		while (it.hasMoreElements() && !found) {
			ListItem i = (ListItem)it.nextElement();
			if (i.isMerged()) {
				found=true;
			}
		}
		return found;
	}
	
	public int getListId() {
		return listId;
	}
	
	protected void setListId(int listId) {
		this.listId = listId;
	}
	
	public boolean isDone() {
		return done;
	}
	
	public void setDone(boolean b) {
		done = b;
	};
	
	public Locale getLocale() {
		// Needs a non-null Category3 parent.
		return ((Category3)getParent()).getLocale();
	}
	
	public int countVisibleItems() {
		int count=0;
		Enumeration it=children.elements();
		while (it.hasMoreElements()) {
			ListItem i=(ListItem)it.nextElement();
			if (isShown(i)) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Returns the raw index of the index-th shown child by counting down once per shown child;
	 * with shown flags [no, yes, no, yes] and index 1 the walk ends on raw index 3. If there are
	 * too few shown children it returns the last raw index, or -1 for no children.
	 */
	public int findVisibleIndex(int index) {
		Enumeration it = children.elements();
		int visibleCount = -1;
		while (it.hasMoreElements() && index >= 0) {
			ListItem i = (ListItem)it.nextElement();
			visibleCount++;
			if (isShown(i)) {
				index--;
			}
		}
		return visibleCount;
	}
	
	/**
	 * The inverse of findVisibleIndex: a shown child at raw index 3 with flags [no, yes, no, yes]
	 * maps to 1; a hidden child or negative index gives -1, and an index at or past the size
	 * throws from Vector.get.
	 */
	public int getVisibleIndex(int index) {
		if (index > -1) {
			if (isShown((ListItem)children.get(index))) {
				int count = -1;
				for (int i=0; i<=index; i++) {
					if (isShown((ListItem)children.get(i))) {
						count++;
					}
				}
				return count;
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}
	
	public int countCheckedItems() {
		int count=0;
		Enumeration it=children.elements();
		while (it.hasMoreElements()) {
			ListItem i=(ListItem)it.nextElement();
			if (i.isMerged()) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Same mapping as findVisibleIndex, but counting merged children instead of shown ones.
	 */
	public int findCheckedIndex(int index) {
		Enumeration it = children.elements();
		int visibleCount = -1;
		while (it.hasMoreElements() && index >= 0) {
			ListItem i = (ListItem)it.nextElement();
			visibleCount++;
			if (i.isMerged()) {
				index--;
			}
		}
		return visibleCount;
	}
	
	/**
	 * Same as getVisibleIndex, but counting merged children.
	 */
	public int getCheckedIndex(int index) {
		if (index > -1) {
			if (((ListItem)children.get(index)).isMerged()) {
				int count = -1;
				for (int i=0; i<=index; i++) {
					if (((ListItem)children.get(i)).isMerged()) {
						count++;
					}
				}
				return count;
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}
}
