/*
 * Group node whose copy keeps the same name and parent list and inserts a clone of each item at
 * the same index. Its clone gives a bare node with no parent list and no items, and equals matches
 * only CopyableTreeNode instances.
 */
package norrirex.shoppinglist;

import javax.swing.tree.MutableTreeNode;

public class CopyableTreeNode extends GroupNode {
    public CopyableTreeNode(Category3 parentList, String name){
	super(parentList,-3,name,false);
    }

    public Object copy(){
	CopyableTreeNode copy=new CopyableTreeNode(getParentList(),getName());
	for (int n=0;n<countItems();n++){
	    copy.insert((MutableTreeNode)getItem(n).clone(),n);
	}
	return copy;
    }

    public Object clone(){
	return new CopyableTreeNode(null,getName());
    }

    public boolean equals(Object obj){
	if (obj instanceof CopyableTreeNode){
	    return super.equals(obj);
	} else {
	    return false;
	}
    }
}
