/*
 * A Matcher2 that accepts text only when an inner matcher matches it and the text appears in a
 * sorted word list. The constructor builds that inner matcher from head alone or from head
 * followed by repeated tail-head pairs; matches checks the whole input, and advance keeps pulling
 * the inner matcher's next match until one is a listed word or none remain.
 */
package norrirex.shoppinglist;

import java.util.List;
import java.util.Vector;

public class WordMatcher extends Matcher2
{
  Matcher2 matcher, head, tail;
  List words;
  int minRepeat, maxRepeat;

  public WordMatcher( String name, List words, Matcher2 head, Matcher2 tail, int minRepeat,
      int maxRepeat )
  {
    this.name = name;
    this.words = words;
    this.head = head;
    this.tail = tail;
    this.minRepeat = minRepeat;
    this.maxRepeat = maxRepeat;
    // Example: minRepeat 3 gives head followed by SequenceMatcher(tail, head) wrapped by repeat(0,
    // 2, maxRepeat).
    if ( minRepeat == 1 )
      matcher = head;
    else {
      Vector children = new Vector();
      children.add( tail );
      children.add( head );
      SequenceMatcher trailingWord = new SequenceMatcher( "trailingWord", children );
      children = new Vector();
      children.add( head );
      children.add( trailingWord.repeat( 0, minRepeat - 1, maxRepeat ) );
      matcher = new SequenceMatcher( "mult_" + head.getName(), children );
    }
  }

  private boolean isInWordList( String word )
  {
    // Only the lookup word is lowercased, so the list must already hold lowercase words sorted by
    // String.compareTo.
    word = word.toLowerCase();
    return containsWord( words, word );
  }

  // binary search in the sorted word list
  private boolean containsWord( List words, String word )
  {
    if ( words.size() == 0 )
      return false;
    if ( words.size() == 1 )
      return word.equals( words.get( 0 ) );
    // Example: [apple, egg, milk, salt] picks index 2, milk; milk sorts after egg, so the search
    // narrows to [apple, egg], picks index 1, egg, and returns true.
    String middleWord = ( String )words.get( words.size() / 2 );
    int res = middleWord.compareTo( word );
    if ( res > 0 )
      return containsWord( words.subList( 0, words.size() / 2 ), word );
    if ( res < 0 )
      return containsWord( words.subList( words.size() / 2 + 1, words.size() ), word );
    return true;
  }

  public boolean matches()
  {
    reset();
    // Checks the full input, not the inner matcher's matched text, so on success matched is the
    // whole input and remaining is empty.
    if ( matcher.matches() && isInWordList( input ) ) {
      matched = input;
      remaining = "";
      return true;
    } else {
      matched = null;
      remaining = null;
      return false;
    }
  }

  public boolean advance()
  {
    if ( matcher.advance() ) {
      if ( isLogged() )
        System.out
            .println( name + ", words nextMatch: " + matcher.getMatchedText() + ", remains: " + matcher.getRemainingText() );
      if ( isInWordList( matcher.getMatchedText() ) ) {
        matched = matcher.getMatchedText();
        remaining = matcher.getRemainingText();
        if ( isLogged() )
          System.out.println( name + " matched " + matched + ", remains: " + remaining );
        return true;
      } else
        return advance();
    } else {
      matched = null;
      remaining = null;
      return false;
    }
  }

  public void reset()
  {
    matcher.setInput( input );
  }

  public Object clone()
  {
    // Head and tail are cloned and the inner matcher rebuilt, but the word list is shared by
    // reference.
    return new WordMatcher( name, words, ( Matcher2 )head.clone(), ( Matcher2 )tail.clone(),
        minRepeat, maxRepeat );
  }
}
