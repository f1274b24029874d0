/*
 * Inclusive character span tested by CharClassToken; a single character is a span whose start and
 * end are equal.
 */
package norrirex.shoppinglist;

class CharRange {
  
  char rangeStart;
  char rangeEnd;

  private final CharClassToken owner;

  public CharRange(CharClassToken owner, char rangeStart, char rangeEnd) {
    this.owner = owner;
    this.rangeStart = rangeStart;
    this.rangeEnd = rangeEnd;
  }

  public boolean inRange(char ch) {
    return ch >= this.rangeStart && ch <= this.rangeEnd;
  }
}
