/*
 * Matches runs of characters against a set made of included ranges minus excluded characters, as a
 * token working with the inherited input, matched and remaining fields. matches() tests the whole
 * input at once. advance() is called repeatedly to offer one prefix length of input per call.
 * reset() makes the next advance() rescan the input. That first advance() measures the leading run
 * of matching characters, then hands off to one of three stepping methods chosen by mode, which
 * share position and prefixLength.
 */
package norrirex.shoppinglist;

import java.util.Enumeration;
import java.util.Vector;

public class CharClassToken extends Matcher2 {
  Vector positiveRanges = new Vector();
  Vector negativeRanges = new Vector();
  /**
   * Cursor for advance(): the prefix length offered last, or -1 when the next advance() must
   * rescan the input.
   */
  int position = -1;
  /**
   * One more than the length of the leading run of matching characters, capped at maxLength + 1;
   * set by the first advance() after reset.
   */
  int prefixLength = -1;
  /**
   * Bounds on the number of characters matched, both 1 for a token built directly; repeat()
   * changes them.
   */
  int minLength = 1;
  int maxLength = 1;
  // 0 = greedy, 1 = not greedy, anything else = max
  int mode = 2;

  public CharClassToken(String name, char first, char last) {
    this.name = name;
    this.addRange(first, last);
  }

  /**
   * Used by clone() to wrap ranges that already exist.
   */
  private CharClassToken(String name, Vector positiveRanges, Vector negativeRanges) {
    this.name = name;
    this.positiveRanges = positiveRanges;
    this.negativeRanges = negativeRanges;
  }

  /**
   * The copy gets the same Vector objects as this token, so ranges added to either one later apply
   * to both; position and prefixLength start at -1 in the copy.
   */
  public Object clone() {
    CharClassToken copy = new CharClassToken(this.name, this.positiveRanges, this.negativeRanges);
    copy.minLength = this.minLength;
    copy.maxLength = this.maxLength;
    copy.mode = this.mode;
    return copy;
  }

  public void addRange(char first, char last) {
    CharRange range = new CharRange(this, first, last);
    this.positiveRanges.add(range);
  }

  /**
   * Each int is narrowed to char, keeping only its low 16 bits.
   */
  public void addRange(int first, int last) {
    CharRange range = new CharRange(this, (char)first, (char)last);
    this.positiveRanges.add(range);
  }

  public void addChar(char ch) {
    CharRange range = new CharRange(this, ch, ch);
    this.positiveRanges.add(range);
  }

  public void addChar(int ch) {
    CharRange range = new CharRange(this, (char)ch, (char)ch);
    this.positiveRanges.add(range);
  }

  /**
   * An excluded character overrides every positive range, whatever order ranges are added in.
   */
  public void addExcludedChar(char ch) {
    CharRange range = new CharRange(this, ch, ch);
    this.negativeRanges.add(range);
  }

  /**
   * A character matches when some positive range holds it and no excluded range does; with no
   * positive ranges nothing matches. E.g. textchar from NiRulesSyntax accepts 'a' but rejects '<'.
   */
  public boolean matchesChar(char ch) {
    boolean found = false;

    Enumeration ranges;
    // Stops at the first range that contains ch.
    for(ranges = this.positiveRanges.elements(); ranges.hasMoreElements() && !found; found = ((CharRange)ranges.nextElement()).inRange(ch)) {
      ;
    }

    if (found) {
      ranges = this.negativeRanges.elements();

      // An excluded range holding ch ends the loop and clears found; running out of excluded
      // ranges returns true.
      do {
        if (!ranges.hasMoreElements()) {
          return found;
        }
      } while(!((CharRange)ranges.nextElement()).inRange(ch));

      found = false;
    }

    return found;
  }

  /**
   * Succeeds only if the input length lies within minLength..maxLength and every character is in
   * the set; the whole input becomes matched.
   */
  public boolean matches() {
    this.reset();
    if (this.maxLength < this.input.length()) {
      this.matched = null;
      this.remaining = null;
      if (this.isLogged()) {
        System.out.println("Match all " + this + ": could not match " + this.input + ", string longer than max");
      }

      return false;
    } else if (this.minLength > this.input.length()) {
      this.matched = null;
      this.remaining = null;
      if (this.isLogged()) {
        System.out.println("Match all " + this + ": could not match " + this.input + ", string shorter than min");
      }

      return false;
    } else {
      for(int index = 0; index < this.input.length(); ++index) {
        char ch = this.input.charAt(index);
        if (!this.matchesChar(ch)) {
          this.matched = null;
          this.remaining = null;
          if (this.isLogged()) {
            System.out.println("Match all " + this + ": could not match " + this.input + ", char doesn't belong to set");
          }

          return false;
        }
      }

      this.matched = this.input;
      this.remaining = "";
      return true;
    }
  }

  public void reset() {
    this.position = -1;
  }

  /**
   * Each call yields the next candidate match length, or false once none are left, clearing
   * matched and remaining.
   */
  public boolean advance() {
    if (this.minLength > this.input.length()) {
      this.matched = null;
      this.remaining = null;
      if (this.isLogged()) {
        System.out.println("Next match " + this + ": could not match " + this.input + ", string shorter than min");
      }

      return false;
    } else {
      if (this.position == -1) {
        boolean matching = true;

        // Reads up to and including the first non-matching character, so prefixLength ends one
        // past the run; the increment below gives the all-match case the same form. E.g. a
        // letters-only set on "ab1" stops at 3, and on "ab" stops at 2 with matching true, then
        // becomes 3.
        for(this.prefixLength = 0; this.prefixLength < this.input.length() && matching; matching = this.matchesChar(this.input.charAt(this.prefixLength++))) {
          ;
        }

        if (matching) {
          ++this.prefixLength;
        }

        // Caps the cap so the longest length ever offered is maxLength.
        if (this.prefixLength > this.maxLength) {
          this.prefixLength = this.maxLength + 1;
        }

        if (this.mode == 0) {
          this.position = this.prefixLength;
        } else if (this.mode == 1) {
          // Starts one below minLength because advanceNonGreedy increments before it uses
          // position.
          this.position = this.minLength - 1;
        } else {
          this.position = this.prefixLength;
        }
      }

      if (this.mode == 1) {
        return this.advanceNonGreedy();
      } else if (this.mode == 0) {
        return this.backtrackGreedy();
      } else {
        return this.backtrackMax();
      }
    }
  }

  /**
   * Offers lengths minLength, minLength+1, and so on up to the run length, one per call. E.g. a
   * run of 3 with minLength 1 gives "a", "ab", "abc", then false.
   */
  public boolean advanceNonGreedy() {
    ++this.position;
    if (this.position < this.prefixLength) {
      this.matched = this.input.substring(0, this.position);
      this.remaining = this.input.substring(this.position);
      if (this.isLogged()) {
        System.out.println("Char " + this + " matched: " + this.matched + ", remains: " + this.remaining);
      }

      return true;
    } else {
      this.matched = null;
      this.remaining = null;
      if (this.isLogged()) {
        System.out.println("Next match not greedy " + this + ": could not match " + this.input);
      }

      return false;
    }
  }

  /**
   * Offers the run length first, then one shorter per call down to minLength. E.g. a run of 3 with
   * minLength 1 gives lengths 3, 2, 1, then false.
   */
  public boolean backtrackGreedy() {
    --this.position;
    if (this.position < this.minLength) {
      this.remaining = null;
      this.matched = null;
      if (this.isLogged()) {
        System.out.println("Next match greedy " + this + ": could not match " + this.input);
      }

      return false;
    } else {
      this.matched = this.input.substring(0, this.position);
      this.remaining = this.input.substring(this.position);
      if (this.isLogged()) {
        System.out.println("Char " + this + " matched: " + this.matched + ", remains: " + this.remaining);
      }

      return true;
    }
  }

  /**
   * Offers only the longest run: after a success position becomes 0, so the following call drops
   * below a minLength of zero or more and fails.
   */
  public boolean backtrackMax() {
    --this.position;
    if (this.position < this.minLength) {
      this.remaining = null;
      this.matched = null;
      if (this.isLogged()) {
        System.out.println("Next match max " + this + ": could not match " + this.input);
      }

      return false;
    } else {
      this.matched = this.input.substring(0, this.position);
      this.remaining = this.input.substring(this.position);
      this.position = 0;
      if (this.isLogged()) {
        System.out.println("Char " + this.name + " matched: " + this.matched + ", remains: " + this.remaining);
      }

      return true;
    }
  }

  /**
   * The name gets the bounds and mode appended, e.g. "varchar:1:5:0", so each variant prints
   * distinctly in logs.
   */
  public Matcher2 repeat(int min, int max, int mode) {
    CharClassToken copy = (CharClassToken)this.clone();
    copy.minLength = min;
    copy.maxLength = max;
    copy.mode = mode;
    copy.name = this.name + ":" + String.valueOf(min) + ":" + String.valueOf(max) + ":" + String.valueOf(mode);
    return copy;
  }

  /**
   * Ignores the factory and delegates to repeat(min, max, mode).
   */
  public Matcher2 repeat(PatternFactory factory, int min, int max, int mode) {
    return this.repeat(min, max, mode);
  }
}
