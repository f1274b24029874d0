/*
 * Builds a pattern factory: two character-class tokens are defined in code before the rules text
 * resource is loaded, so those definitions already exist when the file is read.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;

public class NiRulesSyntax extends PatternFactory {
  
  /**
   * Resolved once through the system class loader; getSystemResource returns null when the
   * resource is absent.
   */
  public static final URL rulesUrl = ClassLoader.getSystemResource("Resources/nirules.txt");

  public NiRulesSyntax() throws ParseException, IOException {
    this.defineRules();
    this.loadRules(rulesUrl);
  }

  private void defineRules() throws ParseException {
    CharClassToken varchar = new CharClassToken("varchar", 'A', 'Z');
    varchar.addRange('a', 'z');
    varchar.addRange('0', '9');
    varchar.addChar('_');
    this.define("varchar", varchar);
    // Covers code points 0 to 255 except carriage return, line feed, '<' and backslash.
    CharClassToken textchar = new CharClassToken("textchar", '\0', '\u00ff');
    textchar.addExcludedChar('\n');
    textchar.addExcludedChar('\r');
    textchar.addExcludedChar('<');
    textchar.addExcludedChar('\\');
    this.define("textchar", textchar);
  }
}
