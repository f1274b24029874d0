/*
 * Matches its children in order, one after the other, and finds further matches by backtracking.
 * advance() returns the next alternative: each child is fed the text that its predecessor left
 * over. When a child has no more alternatives, an earlier child is advanced and the children after
 * it are given the new remainder. matches() accepts only an alternative that consumes all the
 * input.
 */
package norrirex.shoppinglist;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Matches its child matchers one after the other, backtracking into
 * earlier children when a later one cannot match.
 */
public class SequenceMatcher extends Matcher2 {
	/**
	 * The position of the child being advanced; -1 means the search has not started since the last
	 * reset.
	 */
	int index = -1;
	boolean exhausted = false;

	public SequenceMatcher(String name, Vector children) {
		this.name = name;
		this.children = children;
	}

	/** Creates a sequence from a pattern written in the rule syntax of {@link GrammarParser} */
	public SequenceMatcher(String name, PatternFactory factory, String pattern) throws ParseException {
		this(name, GrammarParser.parse(factory, pattern));
	}

	public Object clone() {
		Vector copy = new Vector();
		for (Enumeration e = children.elements(); e.hasMoreElements(); ) {
			copy.add(((Matcher2)e.nextElement()).clone());
		}
		return new SequenceMatcher(name, copy);
	}

	public void reset() {
		index = -1;
		exhausted = false;
	}

	public boolean matches() {
		// Resetting starts a fresh search, so matches can be called again on the same input.
		reset();
		while (advance()) {
			if (remaining.equals("")) return true;
		}
		return false;
	}

	public boolean advance() {
		int count = children.size();
		if (!exhausted && index == -1) {
			// A sequence with no children matches the empty prefix exactly once; exhausted makes
			// the next call fail.
			if (count == 0) {
				exhausted = true;
				matched = "";
				remaining = input;
				return true;
			}
			getChild(0).setInput(input);
			index = 0;
		} else if (!exhausted) {
			// On a later call the search resumes at the last child, so the deepest alternatives
			// are tried first.
			index = count - 1;
		}
		while (!exhausted && index >= 0) {
			Matcher2 child = getChild(index);
			if (child.advance()) {
				if (index == count - 1) {
					remaining = child.getRemainingText();
					// The matched text is the prefix that was consumed: for input "2 cups flour"
					// with "flour" remaining, it is the first 12 - 5 = 7 characters, "2 cups ".
					matched = input.substring(0, input.length() - remaining.length());
					if (isLogged()) System.out.println("Sequence " + this + " matched " + matched + " remains: " + remaining);
					return true;
				}
				index++;
				// The next child always gets the remainder of the alternative just found, so it
				// restarts on the new text.
				getChild(index).setInput(child.getRemainingText());
			} else {
				// A child with no more alternatives sends the search back to the child before it;
				// once the search goes below 0, the sequence is exhausted.
				index--;
			}
		}
		exhausted = true;
		matched = null;
		remaining = null;
		if (isLogged()) System.out.println("Sequence " + this + " could not match " + input);
		return false;
	}
}
