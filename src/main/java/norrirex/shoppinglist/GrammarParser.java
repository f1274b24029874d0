/*
 * Compiles a small template language into a list of matchers. The static block builds the template
 * grammar in the shared grammar factory: runs of wn or s, a backslash escape, a <name:value...>
 * reference to another pattern, a {...} block of items, and a single sc. parse matches the whole
 * string as items against that grammar. compileTokens then walks the parse tree and turns each
 * item into a matcher, looking up named references in the caller's PatternFactory rather than in
 * the grammar. The grammar is built during class initialization, so it exists before any static
 * method runs.
 */
package norrirex.shoppinglist;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

public class GrammarParser {
    /**
     * Holds the template grammar; compileTokens also takes its s definition from here rather than
     * from the caller's factory.
     */
    public static PatternFactory grammar = new PatternFactory();
    static {
        // A ParseException from any definition is printed, and the remaining definitions in the
        // block are not run.
        try {
            // terminals
            grammar.define("column", //$NON-NLS-1$
                                    new CharClassToken("column", //$NON-NLS-1$
                                                               ':',
                                                               ':'));
            grammar.define("acol1", new CharClassToken("acol1", '{', '{')); //$NON-NLS-1$ //$NON-NLS-2$
            grammar.define("acol2", new CharClassToken("acol2", '}', '}')); //$NON-NLS-1$ //$NON-NLS-2$

            grammar.define("triangle1", new CharClassToken("triangle1", '<', '<')); //$NON-NLS-1$ //$NON-NLS-2$
            grammar.define("triangle2", new CharClassToken("triangle2", '>', '>')); //$NON-NLS-1$ //$NON-NLS-2$

            grammar.define("backslash", new CharClassToken("backslash", '\\', '\\')); //$NON-NLS-1$ //$NON-NLS-2$

            // escapedChar is a backslash followed by one c; compileTokens keeps only the character
            // after the backslash.
            Vector _e = new Vector();
            _e.add(grammar.get("backslash")); //$NON-NLS-1$
            _e.add(grammar.get("c")); //$NON-NLS-1$
            grammar.define("escapedChar", new SequenceMatcher("escapedChar", _e)); //$NON-NLS-1$ //$NON-NLS-2$

            _e = new Vector();
            _e.add(grammar.get("column")); //$NON-NLS-1$
            _e.add(grammar.getRepeated("wn", 1, 32000, 2)); //$NON-NLS-1$
            grammar.define("parameter", //$NON-NLS-1$
                                         new SequenceMatcher("parameter", //$NON-NLS-1$
                                                                              _e));

            // A pattern is <, a wn run used as the name, zero to three parameters each made of :
            // and a wn run, then >.
            _e = new Vector();
            _e.add(grammar.get("triangle1"));//$NON-NLS-1$
            _e.add(grammar.getRepeated("wn", 1, 32000, 2)); //$NON-NLS-1$
            _e.add(grammar.getRepeated("parameter", 0, 3, 2)); //$NON-NLS-1$
            _e.add(grammar.get("triangle2"));//$NON-NLS-1$
            grammar.define("pattern", new SequenceMatcher("pattern", _e)); //$NON-NLS-1$ //$NON-NLS-2$

            // item is built up as a set of alternatives; compileTokens tells them apart by the
            // name of the child that matched.
            grammar.addAlternative("item", grammar.getRepeated("wn", 1, 32000, 2)); //$NON-NLS-1$ //$NON-NLS-2$
            grammar.addAlternative("item", grammar.getRepeated("s", 1, 32000, 2)); //$NON-NLS-1$ //$NON-NLS-2$
            grammar.addAlternative("item", grammar.get("escapedChar")); //$NON-NLS-1$ //$NON-NLS-2$
            grammar.addAlternative("item", grammar.get("pattern")); //$NON-NLS-1$ //$NON-NLS-2$

            _e = new Vector();
            _e.add(grammar.get("acol1")); //$NON-NLS-1$
            _e.add(grammar.getRepeated("item", 1, 32000, 1)); //$NON-NLS-1$
            _e.add(grammar.get("acol2"));//$NON-NLS-1$
            grammar.define("opt", new SequenceMatcher("opt", _e)); //$NON-NLS-1$//$NON-NLS-2$

            grammar.addAlternative("item", grammar.get("opt")); //$NON-NLS-1$ //$NON-NLS-2$

            grammar.addAlternative("item", grammar.get("sc")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (ParseException pe) {
        	pe.printStackTrace();
        }
    }

    public static Vector parse(PatternFactory pf, String s) throws ParseException {
        // If matches() fails, a ParseException with offset 0 is thrown; otherwise the matched
        // items are compiled.
        CountedMatcher sequence = (CountedMatcher )grammar.getRepeated("item",//$NON-NLS-1$
                                                                  0,
                                                                  32000,
                                                                  2);
        sequence.setInput(s);

        if (!sequence.matches())
            throw new ParseException("Error parsing " + s, 0); //$NON-NLS-1$
        else return compileTokens(pf, sequence.getChildren());
    }

    public static Vector compileTokens(PatternFactory pf, Vector items) throws ParseException {
        Vector array = new Vector();
        for (Enumeration e = items.elements(); e.hasMoreElements(); ) {
            // Each element is the matcher for one item, and its first child is the alternative
            // that matched. The wn and s checks also accept names beginning with wn: or s:, and an
            // item whose name fits no branch adds nothing.
            Matcher2 item = ((Matcher2 )e.nextElement()).getChild(0);
            if (item.getName().equals("wn") || item.getName().startsWith("wn:")) { //$NON-NLS-1$ //$NON-NLS-2$
                array.add(new StringMatcher(item.getMatchedText()));
            }
            else if (item.getName().equals("s") || item.getName().startsWith("s:")) { //$NON-NLS-1$ //$NON-NLS-2$
                // Any run of s in the template becomes a matcher for zero to 32000 s, so that run
                // may also match no s at all in the input.
                array.add(grammar.getRepeated("s", 0, 32000, 2)); //$NON-NLS-1$
            }
            else if (item.getName().equals("escapedChar")) { //$NON-NLS-1$
                // Child 0 is the backslash and child 1 the escaped character, which becomes a
                // one-character class named after itself.
                char c = ((SequenceMatcher )item).getChild(1).getMatchedText().charAt(0);
                array.add(new CharClassToken(String.valueOf(c), c, c));
            }
            else if (item.getName().equals("pattern")) { //$NON-NLS-1$
                SequenceMatcher sequence = (SequenceMatcher )item;
                String name = sequence.getChild(1).getMatchedText();
                CountedMatcher params = (CountedMatcher )sequence.getChild(2);
                // Without parameters the named pattern is used as is. One parameter sets minTimes,
                // two also set maxTimes, three also set step, and unset ones keep 1, 1 and 2.
                // Example: a name text of qty with parameter texts 1 and 4 gives
                // pf.getRepeated(qty, 1, 4, 2).
                int minTimes = 1, maxTimes = 1, step = 2;
                boolean bounded = false;
                if (params.getChildCount() > 0) {
                    bounded = true;
                    // Each parameter is a sequence of : and a value, so child 1 holds the text
                    // passed to Integer.parseInt.
                    minTimes = Integer.parseInt(((SequenceMatcher )params.getChild(0)).getChild(1).getMatchedText());
                    if (params.getChildCount() > 1) {
                        maxTimes = Integer.parseInt(((SequenceMatcher )params.getChild(1)).getChild(1).getMatchedText());
                        if (params.getChildCount() > 2) {
                            step = Integer.parseInt(((SequenceMatcher )params.getChild(2)).getChild(1).getMatchedText());
                        }
                    }
                }
                if (bounded) array.add(pf.getRepeated(name, minTimes, maxTimes, step));
                else array.add(pf.get(name));
            }
            else if (item.getName().equals("opt")) { //$NON-NLS-1$
                SequenceMatcher o = (SequenceMatcher )item;
                CountedMatcher code = (CountedMatcher )item.getChild(1);
                // Only the inner text between the braces is compiled again, by SequenceMatcher
                // against pf; the child items already parsed here are not reused.
                SequenceMatcher os = new SequenceMatcher("_opt_", pf, code.getMatchedText()); //$NON-NLS-1$
                array.add(os.repeat(0, 1, 0));
            }
            else if(item.getName().equals("sc")) { //$NON-NLS-1$
            	// sc becomes a one-character class for its first matched character.
            	char c = item.getMatchedText().charAt(0);
            	array.add(new CharClassToken(String.valueOf(c), c, c));	
            }
        }
        return array;
    }
}
