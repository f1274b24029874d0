package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds named grammar rules and hands out fresh matchers for them.
 * Every factory knows the basic tokens: w (letter), wn (letter or digit),
 * d (digit), s (space), c (any character), sc (special character) and word (a run of letters).
 */
public class PatternFactory {
	Hashtable rules = new Hashtable();

	public PatternFactory() {
		CharClassToken w = new CharClassToken("w", 'a', 'z');
		w.addRange('A', 'Z');
		w.addRange(0x00C0, 0x024F);
		w.addExcludedChar('\u00D7');
		w.addExcludedChar('\u00F7');
		define("w", w);
		CharClassToken wn = new CharClassToken("wn", 'a', 'z');
		wn.addRange('A', 'Z');
		wn.addRange('0', '9');
		wn.addRange(0x00C0, 0x024F);
		wn.addExcludedChar('\u00D7');
		wn.addExcludedChar('\u00F7');
		define("wn", wn);
		CharClassToken s = new CharClassToken("s", ' ', ' ');
		s.addChar('\t');
		s.addChar('\u00A0');
		define("s", s);
		define("c", new CharClassToken("c", '\u0000', '\uFFFF'));
		CharClassToken sc = new CharClassToken("sc", '!', '/');
		sc.addRange(':', '@');
		sc.addRange('[', '`');
		sc.addRange('{', '~');
		sc.addRange(0x00A1, 0x00BF);
		sc.addRange(0x2000, 0x2BFF);
		sc.addExcludedChar('{');
		sc.addExcludedChar('}');
		sc.addExcludedChar('<');
		sc.addExcludedChar('\\');
		define("sc", sc);
		define("d", new CharClassToken("d", '0', '9'));
		CharClassToken word = new CharClassToken("word", 'a', 'z');
		word.addRange('A', 'Z');
		word.addRange(0x00C0, 0x024F);
		define("word", word.repeat(1, 32000, 2));
	}

	/** Defines (or replaces) the rule with the given name */
	public void define(String name, Matcher2 matcher) {
		rules.put(name, matcher);
	}

	/** Adds an alternative to the rule with the given name, creating the rule if needed */
	public void addAlternative(String name, Matcher2 matcher) {
		MatchCollection alternatives = (MatchCollection)rules.get(name);
		if (alternatives == null) {
			alternatives = new MatchCollection(name);
			rules.put(name, alternatives);
		}
		alternatives.addMatcher(matcher);
	}

	/** Returns a new matcher for the named rule */
	public Matcher2 get(String name) throws ParseException {
		Matcher2 matcher = (Matcher2)rules.get(name);
		if (matcher == null) throw new ParseException("Unknown pattern: " + name, 0);
		return (Matcher2)matcher.clone();
	}

	/**
	 * Returns a matcher for the named rule repeated from min to max times.
	 * A rule not defined yet is looked up when the matcher runs, so rules can refer to themselves.
	 */
	public Matcher2 getRepeated(String name, int min, int max, int mode) throws ParseException {
		Matcher2 matcher = (Matcher2)rules.get(name);
		if (matcher == null) return new CountedMatcher(name, this, min, max, mode);
		return matcher.repeat(this, min, max, mode);
	}

	/**
	 * Reads rules from a text file, one <code>name=pattern</code> per line.
	 * A name given on several lines gets one alternative per line.
	 * Blank lines and lines starting with # are skipped.
	 */
	public void loadRules(URL source) throws IOException, ParseException {
		BufferedReader in = new BufferedReader(new InputStreamReader(source.openStream(), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			int pos = line.indexOf('=');
			if (line.equals("") || line.startsWith("#") || pos < 1) continue;
			String name = line.substring(0, pos).trim();
			Vector tokens = GrammarParser.parse(this, line.substring(pos + 1).trim());
			if (tokens.size() == 1) {
				addAlternative(name, (Matcher2)tokens.get(0));
			} else {
				addAlternative(name, new SequenceMatcher(name, tokens));
			}
		}
		in.close();
	}
}
