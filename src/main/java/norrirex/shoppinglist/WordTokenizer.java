package norrirex.shoppinglist;

import java.io.StreamTokenizer;
import java.io.StringReader;

/** A StreamTokenizer configured to split a line of text into words and numbers.
 */
public class WordTokenizer extends StreamTokenizer {

    public WordTokenizer(String string) {
        super(new StringReader(string));
        configureSyntax();
    }

    private void configureSyntax() {
        // All characters up to and including the space count as whitespace, as do the zero-width
        // space and the Unicode line and paragraph separators.
        whitespaceChars(0, ' ');
        whitespaceChars(0x200b, 0x200b);    // Zero-width space
        whitespaceChars(0x2028, 0x2028);    // LINE SEPARATOR (Unicode category Zl)
        whitespaceChars(0x2029, 0x2029);    // PARAGRAPH SEPARATOR (Unicode category Zp)
        // Apostrophes and hyphens inside a word keep it one token.
        wordChars('\'', '\'');
        wordChars('-', '-');
        wordChars('A', 'Z');
        wordChars('_', '_');
        wordChars('a', 'z');
        // These character ranges and '§' are also word characters.
        wordChars(128, 154);
        wordChars(160, 165);
        wordChars('§', '§');
        wordChars(224, 238);
        // Called last, this also makes '-' and '.' numeric: a token starting with '-' is read as a
        // number, or as a lone '-' when no digit follows.
        parseNumbers();
        // Words keep their original case.
        lowerCaseMode(false);
    }

}
