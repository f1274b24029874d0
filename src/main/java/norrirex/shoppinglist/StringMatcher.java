/*
 * Matches input against a fixed text without regard to case: matches succeeds only when the whole
 * input equals it, advance when the input starts with it. Each call sets matched and remaining, or
 * both to null on failure.
 */
package norrirex.shoppinglist;

public class StringMatcher extends Matcher2 {
	String pattern;

	/**
	 * Lets advance succeed at most once between resets; the second call always fails.
	 */
	boolean matchedNext = false;
	
	public StringMatcher(String p_Pattern) {
		super();
		// Stored in lower case, so each comparison lowercases only the input.
		String pattern = p_Pattern.toLowerCase();
		name = "string:" + pattern;
		this.pattern = pattern;
	}

	public Object clone() {
		return new StringMatcher(pattern);
	}

	public void reset() {
		matchedNext = false;
	}

	public boolean matches() {
		reset();
		if (input.toLowerCase().equals(pattern)) {
			matched = input;
			remaining = "";
			if (isLogged()) {
				System.out.println("Match all string " + this + " matched " + matched);
			}
			return true;
		}
		matched = null;
		remaining = null;
		if (isLogged()) {
			System.out.println("Match all string " + this + " could not match " + input);
		}
		return false;
	}
	
	public boolean advance() {
		if ((! matchedNext) && (input.toLowerCase().startsWith(pattern))) {
			matchedNext = true;
			// Matched keeps the input's own case, e.g. pattern "egg" on "Eggs" gives "Egg" with
			// remaining "s".
			matched = input.substring(0, pattern.length());
			remaining = input.substring(pattern.length());
			if (isLogged()) {
				System.out.println("Next match string " + this + " matched " + matched + " remains: " + remaining);
			}
			return true;
		}
		matchedNext = true;
		matched = null;
		remaining = null;
		if (isLogged()) {
			System.out.println("Next match string " + this + " could not match " + input);
		}
		return false;
	}
}
