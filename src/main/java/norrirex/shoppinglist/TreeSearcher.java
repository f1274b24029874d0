package norrirex.shoppinglist;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.TreeNode;

public class TreeSearcher
{
	Category3		root;
	TreeNode		path[];
	boolean			leafOnly;
	String			lastQuery = null;
	Object[]		patterns;
	String[]		terms;

	public TreeSearcher(Category3 r)
	{
		root = r;
	}

	/**
	 * descendToContent() moves the iterator down to the first item in the
	 * first list page that has items, and returns true. It returns false
	 * if there is no such item.
	 *
	 * @return whether the iterator was moved down
	 * @preconditions this.root != null
	 */

	private boolean descendToContent()
	{
		int cnt = 0;
		// Additional lists are left out of the count, so only the first cnt pages are searched;
		// pages holding nothing but separators are skipped.
		if (leafOnly)
			cnt = root.countVisibleCategories() -
				root.countVisibleAdditionalLists();
		else
			cnt = root.getChildCount() - root.countAdditionalLists();

		for (int i = 0; i < cnt; i++)
		{
			if (leafOnly)
			{
				GroupNode s = (GroupNode)root.getChildAt(
					root.findVisibleCategoryIndex(i));
				if (s.countVisibleItems() - s.countShownSeparators() > 0)
				{
					path[0] = root;
					path[1] = s;
					path[2] = s.getChildAt(s.findVisibleIndex(0));
					return true;
				}
			}
			else
			{
				GroupNode s = (GroupNode)root.getChildAt(i);
				if (s.getChildCount() - s.countSeparators() > 0)
				{
					path[0] = root;
					path[1] = s;
					path[2] = s.getChildAt(0);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * advance() moves the iterator to the next item, moving on to the next
	 * list page if necessary and wrapping around after the last one.
	 *
	 * @postcondition The path array contains the paths to the next item
	 */

	private void advance()
	{
		int idx = this.path[1].getIndex(this.path[2]), cnt;
		if (leafOnly)
		{
			cnt = ((GroupNode)this.path[1]).countVisibleItems() -
				((GroupNode)this.path[1]).countShownSeparators();
			// Leaf mode compares visible positions, so the index is mapped before testing it
			// against the last one.
			idx = ((GroupNode)this.path[1]).getVisibleIndex(idx);
		}
		else
			cnt = this.path[1].getChildCount() -
				((GroupNode)this.path[1]).countSeparators();

		if (idx >= cnt - 1)
		{
			// No more items in this list page. Move on to the next
			// list page.
			boolean done = false;
			// Empty pages are skipped; after the last page the search wraps to the first page with
			// items.
			while (!done)
			{
				int catIndex = this.path[0].getIndex(this.path[1]);
				int categoryCount = 0;
				if (leafOnly)
				{
					catIndex = ((Category3)this.path[0]).getVisibleIndex(catIndex);
					categoryCount = ((Category3)this.path[0]).countVisibleCategories()
						- ((Category3)this.path[0]).countVisibleAdditionalLists();
				}
				else
					categoryCount = this.path[0].getChildCount()
						- ((Category3)this.path[0]).countAdditionalLists();

				if (catIndex < categoryCount - 1)
				{
					// Move on to the next list page.
					if (leafOnly)
					{
						this.path[1] = this.path[0].getChildAt(
							((Category3)this.path[0]).
							findVisibleCategoryIndex(catIndex + 1));
						if (((GroupNode)this.path[1]).
							countVisibleItems() -
							((GroupNode)this.path[1]).countShownSeparators() > 0)
						{
							this.path[2] = this.path[1].getChildAt(
								((GroupNode)this.path[1]).
									findVisibleIndex(0));
							done = true;
						}
					}
					else
					{
						this.path[1] = this.path[0].getChildAt(catIndex + 1);
						if (this.path[1].getChildCount() -
							((GroupNode)this.path[1]).countSeparators() > 0)
						{
							this.path[2] =
								this.path[1].getChildAt(0);
							done = true;
						}
					}
				}
				else
				{
					// No more list pages. Wrap around to the first item.
					descendToContent();
					done = true;
				}
			}
		}
		else
		{
			// Another item in this list page
			if (leafOnly)
				this.path[2] = this.path[1].getChildAt(
					((GroupNode)this.path[1]).findVisibleIndex(idx + 1));
			else
				this.path[2] = this.path[1].getChildAt(idx + 1);
		}
	}

	/**
	 * Search for items and return a list of all matches.
	 *
	 * @precondition root != null
	 */

	public Vector search(String query, boolean matchCase)
	{
		Vector matches = new Vector();

		boolean result = nextMatch(query, null, false);
		while (result)
		{
			// Matching wraps around, so collection stops at the first item found a second time.
			ListItem item = (ListItem)path[path.length - 1];
			if (matches.contains(item))
				result = false;
			else
				matches.add(item);
			nextMatch(query, path, false);
		}

		return matches;
	}

	public void parseQuery(String query)
	{
		// Patterns are compiled once per distinct query.
		if (query.equals(lastQuery))
			return;

		lastQuery = query;

		// Convert query to words...

		terms = UiUtil.splitWords(UiUtil.joinSplit(query, '\'', " "));

		// Compile patterns for all the terms

		patterns = new Object[terms.length];

		// Adjust terms

		for (int i = 0; i < terms.length; i++)
		{
			// Escape terminating wildcard

			terms[i] += "x";

			// Escape wildcards and turn to Perl regexp
			terms[i] = terms[i].toLowerCase().replaceAll("\\*",
						"\\\\E.*?\\\\Q");
			// The appended x keeps a trailing * from leaving a dangling \Q and is cut off here.
			// "tom*" becomes .*?\b\Qtom\E.*?\Q\E\b.* and matches "tomato".
			terms[i] = ".*?\\b\\Q" + terms[i].substring(0, terms[i].length() - 1) + "\\E\\b.*";
			// Compiled without flags, so matching is case-sensitive against lower-cased terms.
			patterns[i] = Pattern.compile(terms[i]);
		}
	}

	public boolean nextMatch(String query, TreeNode[] path,
					boolean leaf)
	{
		this.path = path;
		leafOnly = leaf;

		parseQuery(query);

		boolean result = true;
		// Without a full root, page and item path the search starts at the first item.
		if (this.path == null || this.path.length < 3)
			// We need 3 nodes: root category, list page and item
		{
			this.path = new TreeNode[3];
			result = descendToContent();
		}
		else
		{
			ListItem item = (ListItem)this.path[2];
			// In leaf mode a refuse item that is not merged restarts from the first item rather
			// than advancing.
			if (leaf && !item.isMerged() && item.isRefuse())
				result = descendToContent();
			else
				advance();
		}

		TreeNode firstNode = null;
		if (result)
			firstNode = this.path[2];

		// The starting item is tested first; once a full round returns to it, the search fails.
		while (result)
		{
			boolean match = true;
			String words[] = (((ListItem)this.path[2]).
						getWords());

			for (int i = 0; i < terms.length && match; i++)
			{
				if (!terms[i].equals(""))
				{
					boolean termMatch = false;
					for (int j = 0; j < words.length && !termMatch; j++)
					{
						Matcher matcher = ((Pattern)
							patterns[i]).
							matcher(words[j]);
						if (matcher.matches())
							termMatch = true;
					}

					if (!termMatch)
						match = false;
				}
			}

			if (!match)
			{
				// Try the next item; stop after a full round
				advance();
				if (this.path[2] == firstNode)
					result = false;
			}
			else
				break;
		}

		return result;
	}

	public TreeNode[] getPath()
	{
		return path;
	}
}
