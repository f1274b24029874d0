package norrirex.shoppinglist;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Matches child match item for specified number of times
 */

public class CountedMatcher extends Matcher2 {

	int minCount = 1;
	int maxCount = 1;
	int counter = 0;
	int targetCount = 1;
	// 0: greedy, 1: non greedy, otherwise max
	int quantifier = 2;
	boolean hasExtraMatch = false;
	boolean done = false;
	String pattern = null;
	PatternFactory factory = null;
	Matcher2 prototype = null;

	/**
	 * Creates a matcher for the specified pattern.
	 * @param pattern the pattern to match
	 * @param factory the factory that can create pattern instances
	 */
	public CountedMatcher(String pattern, PatternFactory factory, int minCount, int maxCount, int quantifier) {
		this.pattern = pattern;
		this.factory = factory;
		// The name encodes pattern and bounds, e.g. "x:0:3:1" for pattern x, min 0, max 3,
		// non-greedy.
		name = pattern+":"+String.valueOf(minCount)+":"+String.valueOf(maxCount)+":"+String.valueOf(quantifier);
		this.minCount = minCount;
		this.maxCount = maxCount;
		this.quantifier = quantifier;
	}

	/**
	 * Creates a matcher for the specified pattern prototype.
	 * @param prototype the matcher prototype to match
	 */
	public CountedMatcher(Matcher2 prototype, int minCount, int maxCount, int quantifier) {
		this.prototype = prototype;
		name = prototype.getName()+":"+String.valueOf(minCount)+":"+String.valueOf(maxCount)+":"+String.valueOf(quantifier);
		this.minCount = minCount;
		this.maxCount = maxCount;
		this.quantifier = quantifier;
	}

	/**
	 * Returns a copy of this matcher
	 * @return an equivalent CountedMatcher
	 */
	public Object clone() {
		// Rebuilds from the constructor arguments, so the copy starts with no match state.
		if (prototype != null) {
			return new CountedMatcher(prototype, minCount, maxCount, quantifier);
		} else {
			return new CountedMatcher(pattern, factory, minCount, maxCount, quantifier);
		}
	}

	/**
	 * Resets matcher data, to start matching again.
	 */
	public void reset() {
		remaining = input;
		matched = "";
		// -1 means no child has been created yet; the advance strategies test for it to start a
		// fresh chain.
		counter = -1;
		targetCount = minCount;
		children = new Vector();
		hasExtraMatch = false;
		done = false;
	}

	/**
	 * Returns true if the input text starts with the expected count of matcher instances
	 */
	public boolean matches() {
		reset();
		// Moves counter from -1 to 0 before counting instances.
		counter++;
		// Takes instances one after another, with no backtracking: one failing child fails the
		// whole match. Stops when the input is used up or maxCount is reached, so empty input with
		// minCount 0 matches "".
		while(!remaining.equals("") && counter < maxCount) {
			// Match new instance of specified matcher
			Matcher2 match = createChild();
			match.setInput(remaining);
			children.add(match);
			if (match.advance()) {
				counter++;
				remaining = match.getRemainingText();
				matched += match.getMatchedText();
			} else {
				// Input doesn't start with enough instances
				remaining = null;
				matched = null;
				if (isLogged()) System.out.println("Match all counter "+this+" could not match "+input);
				return false;
			}
		}
		// Enough instances found
		if (counter >= minCount) {
			if (isLogged()) System.out.println("Match all counter "+this+" matched "+matched+" remains: "+remaining);
			return true;
		} else {
			if (isLogged()) System.out.println("Match all counter "+this+" could not match "+input+" (current>min)");
			return false;
		}
	}

	/**
	 * Advances to the next match, returns true if there is one
	 */
	public boolean advance() {
		// 1 is non-greedy, 0 is greedy, and any other value takes the maximal count.
		if (quantifier == 1) {
			return matchNonGreedy();
		} else if (quantifier == 0) {
			return matchGreedy();
		}
		return matchMax();
	}

	/**
	 * Moves to the next non-greedy match
	 */
	public boolean matchNonGreedy() {
		// With minCount 0, the empty match is returned first, before any child is tried. Counter 0
		// makes the next call create the first child.
		if (counter == -1 && minCount == 0) {
			matched = "";
			remaining = input;
			counter = 0;
			if (isLogged()) System.out.println("Next match non greedy counter "+this+" matched "+matched+" remains: "+remaining);
			return true;
		}
		if (counter < 1) {
			Matcher2 match = createChild();
			match.setInput(input);
			children.add(match);
			counter = 1;
			// The empty match already covered count 0, so the search goes on at count 1.
			if (targetCount == 0) targetCount = 1;
		}
		if (counter > maxCount) {
			remaining = null;
			matched = null;
			if (isLogged()) System.out.println("Next match non greedy counter "+this+" could not match "+input);
			return false;
		}
		// Match last child
		Matcher2 match = (Matcher2) children.get(counter-1);
		boolean found = match.advance();
		if (isLogged() && found) System.out.println("Counter matched "+match+"-"+counter+": "+match.getMatchedText()+", remains: "+match.getRemainingText());
		// Backtracks by dropping the exhausted child and advancing the one before it. Once level 1
		// is exhausted, the search restarts from the input start with targetCount one higher, but
		// only if this pass produced a match. Matches come in order of count: all with n children,
		// then all with n+1.
		while (!found) {
			// No more match at the current level
			children.remove(match);
			counter--;
			if (counter < 1) {
				// No more matches at this level
				if (!hasExtraMatch) {
					// All matches checked
					remaining = null;
					matched = null;
					if (isLogged()) System.out.println("Next match non greedy counter "+this+" could not match "+input);
					return false;
				} else {
					// Extra match at destination level
					hasExtraMatch = false;
					// But continue matching next level
					targetCount++;
					if (targetCount > maxCount) {
						remaining = null;
						matched = null;
						if (isLogged()) System.out.println("Next match non greedy counter "+this+" could not match "+input);
						return false;
					}
					counter = 1;
					match = createChild();
					match.setInput(input);
					children.add(match);
				}
			}
			// Use previously found match as baseline
			match = (Matcher2) children.get(counter-1);
			found = match.advance();
			if (isLogged() && found) System.out.println("Counter matched "+match+"-"+counter+": "+match.getMatchedText()+", remains: "+match.getRemainingText());
		}
		// hasExtraMatch records that this count produced a match, so trying one more instance is
		// worthwhile.
		if (counter == targetCount) {
			// New match found for current level
			hasExtraMatch = true;
			remaining = match.getRemainingText();
			matched = joinMatches();
			if (isLogged()) System.out.println("Next match non greedy "+this+" matched "+matched+" remains: "+remaining);
			return true;
		} else {
			// Move on to next level
			remaining = match.getRemainingText();
			counter++;
			match = createChild();
			match.setInput(remaining);
			children.add(match);
			// Recurses through advance(), which comes back here since quantifier is 1. Each extra
			// level adds a stack frame.
			return advance();
		}
	}

	/**
	 * Moves to the next greedy match
	 */
	public boolean matchGreedy() {
		// Initialize counter
		if (counter == -1) {
			Matcher2 match = createChild();
			match.setInput(input);
			children.add(match);
			counter = 1;
		} else if (counter == 0){
			//No more match on input text fr the desired minimum
			matched = null;
			remaining = null;
			if (isLogged()) System.out.println("Next match greedy counter "+this+" could not match "+input);
			return false;
		}
		Matcher2 match = (Matcher2) children.get(counter-1);
		boolean found = match.advance();
		if (isLogged() && found) System.out.println("Counter matched "+match+"-"+counter+": "+match.getMatchedText()+", remains: "+match.getRemainingText());
		// Extends the chain as far as children match, up to maxCount.
		while (found && counter < maxCount) {
			remaining = match.getRemainingText();
			match = createChild();
			match.setInput(remaining);
			children.add(match);
			counter++;
			found = match.advance();
			if (isLogged() && found) System.out.println("Counter matched "+match+"-"+counter+": "+match.getMatchedText()+", remains: "+match.getRemainingText());
		}
		// Match not found for current level
		if (!found) {
			children.remove(match);
			counter--;
			if (counter == 0) {
				// Counter stays 0 after the empty match, so the following call returns false.
				if (minCount == 0) {
					matched = "";
					remaining = input;
					if (isLogged()) System.out.println("Next match greedy counter "+this+" matched "+matched+" remains: "+remaining);
					return true;
				} else {
					matched = null;
					remaining = null;
					if (isLogged()) System.out.println("Next match greedy counter "+this+" could not match "+input);
					return false;
				}
			}
		}
		if (counter >= minCount && counter <= maxCount) {
			match = (Matcher2) children.get(counter-1);
			matched = joinMatches();
			remaining = match.getRemainingText();
			if (isLogged()) System.out.println("Next match greedy counter "+this+" matched "+matched+" remains: "+remaining);
			return true;
		} else return advance();
	}

	/**
	 * Moves to the next max greedy match
	 */
	public boolean matchMax() {
		// Initialize counter
		if (counter == -1) {
			Matcher2 match = createChild();
			match.setInput(input);
			children.add(match);
			counter = 1;
		} else if (counter == 0){
			//No more match on input text fr the desired minimum
			matched = null;
			remaining = null;
			if (isLogged()) System.out.println("Next match max counter "+this+" could not match "+input);
			return false;
		}
		Matcher2 match = (Matcher2) children.get(counter-1);
		boolean found = match.advance();
		if (isLogged() && found) System.out.println("Counter matched "+match+"-"+counter+": "+match.getMatchedText()+", remains: "+match.getRemainingText());
		boolean repeat = false;
		if (found) repeat = true;
		while (found && counter < maxCount) {
			repeat = true;
			remaining = match.getRemainingText();
			match = createChild();
			match.setInput(remaining);
			children.add(match);
			counter++;
			found = match.advance();
			if (isLogged() && found) System.out.println("Counter matched "+match+"-"+counter+": "+match.getMatchedText()+", remains: "+match.getRemainingText());
		}
		// Match not found for current level
		if (!found) {
			children.remove(match);
			counter--;
			if (counter == 0) {
				// done is set by any returned match, so the empty alternative is offered only if
				// nothing was returned before.
				if (minCount == 0 && !done) {
					matched = "";
					remaining = input;
					if (isLogged()) System.out.println("Next match max counter "+this+" matched "+matched+" remains: "+remaining);
					done = true;
					return true;
				} else {
					matched = null;
					remaining = null;
					if (isLogged()) System.out.println("Next match max counter "+this+" could not match "+input);
					return false;
				}
			}
		}
		// Returns only if a child advanced in this call. Otherwise it recurses to backtrack the
		// previous child.
		if (repeat && counter >= minCount && counter <= maxCount) {
			match = (Matcher2) children.get(counter-1);
			matched = joinMatches();
			remaining = match.getRemainingText();
			done = true;
			if (isLogged()) System.out.println("Next match max counter "+this+" matched "+matched+" remains: "+remaining);
			return true;
		} else return advance();
	}

	/**
	 * Joins matched groups to return current match
	 * @return accumulated match text
	 */
	private String joinMatches() {
		// Only successful children remain in the list, so this is the text of the whole chain in
		// order.
		StringBuffer text = new StringBuffer();
		Enumeration e = children.elements();
		while (e.hasMoreElements()) {
			text.append(((Matcher2) e.nextElement()).getMatchedText());
		}
		return text.toString();
	}

	/**
	 * Creates a new child matcher instance
	 * @return an equivalent child matcher
	 */
	private Matcher2 createChild() {
		try {
			if (prototype == null) {
				return factory.get(pattern);
			} else {
				// Each child gets its own clone, so its position and state are independent of its
				// siblings.
				return (Matcher2) prototype.clone();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Dummy matcher on error
		return new CharClassToken("_error_",(char) 0x0000, (char) 0x00FF);
	}

}
