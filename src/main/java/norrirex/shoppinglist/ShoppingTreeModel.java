/*
 * Tree model that hides some children. Under a GroupNode only checked items are counted and
 * reached, and under a Category3 only non-empty categories; other nodes behave as in
 * DefaultTreeModel. Count, child lookup and index lookup all translate between visible positions
 * and real child positions, so the three overrides must stay consistent with one another.
 */
package norrirex.shoppinglist;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class ShoppingTreeModel extends DefaultTreeModel {
    public ShoppingTreeModel(TreeNode treeNode) {
        super(treeNode);
    }

    @Override
    public Object getChild(Object value, int i1) {
        Object object = null;
        if (value instanceof GroupNode) {
            // The visible position i1 is turned into the node's real child index before the
            // default lookup.
            object = super.getChild(value, ((GroupNode)value).findCheckedIndex(i1));
        } else if (value instanceof Category3) {
            object = super.getChild(value, ((Category3)value).findNonEmptyCategoryIndex(i1));
        } else {
            object = super.getChild(value, i1);
        }
        return object;
    }

    @Override
    public int getChildCount(Object object) {
        int n = 0;
        if (object instanceof GroupNode) {
            n = ((GroupNode)object).countCheckedItems();
        } else if (object instanceof Category3) {
            n = ((Category3)object).countNonEmptyCategories();
        } else {
            n = super.getChildCount(object);
        }
        return n;
    }

    @Override
    public int getIndexOfChild(Object object, Object object2) {
        // The default lookup returns the real index, which is then mapped back to a visible
        // position.
        int n = super.getIndexOfChild(object, object2);
        if (object instanceof GroupNode) {
            n = ((GroupNode)object).getCheckedIndex(n);
        } else if (object instanceof Category3) {
            n = ((Category3)object).getNonEmptyIndex(n);
        }
        return n;
    }
}
