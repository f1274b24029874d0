/*
 * Abstract base for a tree of named text matchers. A caller hands text to setInput, which stores
 * it and calls the subclass's reset; matches then tests the input and advance steps to the next
 * match, with results read from getMatchedText and getRemainingText. Children sit in a Vector that
 * the lookup methods walk; hasChild, findChild, hasDescendant and findDescendant count a name as
 * found when it equals the query or begins with the query plus a colon. Logging is switched by the
 * static loggedPrefixes list, shared by all matchers.
 */
package norrirex.shoppinglist;

import java.util.Enumeration;
import java.util.Vector;

public abstract class Matcher2
{
  /**
   * Example: entry "qty" logs matchers named "qty" and "qty:num" but not "qtyx", since only an
   * exact name or the entry plus a colon counts.
   */
  public static Vector loggedPrefixes = new Vector();
  private static boolean loggingAll = false;
  /**
   * Null until a subclass records a match or an input.
   */
  String matched = null;
  String remaining = null;
  String input = null;
  String name;
  Vector children = new Vector();

  public boolean isLogged()
  {
    if ( loggingAll )
      return true;
    Enumeration loggedPrefs = loggedPrefixes.elements(); 
    while ( loggedPrefs.hasMoreElements() ) {
      String loggedPref = ( String )loggedPrefs.nextElement();
      if ( loggedPref.equals( name ) )
        return true;
      if ( name.startsWith( loggedPref + ":" ) )
        return true;
    }
    return false;
  }
  
  public abstract boolean matches();

  public abstract boolean advance();

  public abstract void reset();
  
  public abstract Object clone();
  
  public int getChildCount()
  {
    return children.size();
  }

  public Matcher2 getChild( int i )
  {
    return ( Matcher2 )children.get( i );
  }

  public Vector getChildren()
  {
    return children;
  }

  public boolean hasChild( String name )
  {
    Enumeration children = getChildren().elements();
    while ( children.hasMoreElements() ) {
      Matcher2 child = ( Matcher2 )children.nextElement();
      if ( child.getName().equals( name ) )
        return true;
      if ( child.getName().startsWith( name + ":" ) )
        return true;
    }
    return false;
  }

  public Matcher2 findChild( String name )
  {
    Enumeration all2Children = getChildren().elements();
    while ( all2Children.hasMoreElements() ) {
      Matcher2 m2 = ( Matcher2 )all2Children.nextElement();
      if ( m2.getName().equals( name ) )
        return m2;
      if ( m2.getName().startsWith( name + ":" ) )
        return m2;
    }
    return null;
  }

  /**
   * Depth-first in Vector order: each child is checked by name before its own subtree, and
   * findDescendant walks the same order to return the first hit, or null.
   */
  public boolean hasDescendant( String name )
  {
    Vector children = getChildren();
    Enumeration all2Children = children.elements();
    while ( all2Children.hasMoreElements() ) {
      Matcher2 child = ( Matcher2 )all2Children.nextElement();
      if ( child.getName().equals( name ) )
        return true;
      if ( child.getName().startsWith( name + ":" ) )
        return true;
      if ( child.hasDescendant( name ) )
        return true;
    }
    return false;
  }

  public Matcher2 findDescendant( String name )
  {
    Enumeration all2Children = getChildren().elements();
    while ( all2Children.hasMoreElements() ) {
      Matcher2 child = ( Matcher2 )all2Children.nextElement();
      if ( child.getName().equals( name ) )
        return child;
      if ( child.getName().startsWith( name + ":" ) )
        return child;
      Matcher2 descendant = child.findDescendant( name );
      if ( descendant != null )
        return descendant;
    }
    return null;
  }

  /**
   * Collects only exact names, without the colon rule, and does not look below a matching child,
   * so a same-named matcher nested inside a match is left out.
   */
  public Vector findAllMatches( String name )
  {
    Vector matches = new Vector();
    Enumeration all2Children = getChildren().elements();
    while ( all2Children.hasMoreElements() ) {
      Matcher2 child = ( Matcher2 )all2Children.nextElement();
      if ( child.getName().equals( name ) ) {
        matches.add( child );
      } else
        matches.addAll( child.findAllMatches( name ) );
    }
    return matches;
  }

  /**
   * One level only, exact names only; returns an empty Vector when nothing matches.
   */
  public Vector findDirectChildren( String name )
  {
    Vector matches = new Vector();
    Enumeration all2Children = getChildren().elements();
    while ( all2Children.hasMoreElements() ) {
      Matcher2 child = ( Matcher2 )all2Children.nextElement();
      if ( child.getName().equals( name ) ) {
        matches.add( child );
      }
    }
    return matches;
  }

  public String getName()
  {
    return name;
  }

  public void setInput( String input )
  {
    this.input = input;
    // reset runs after the field is set, so subclasses reset against the new input.
    reset();
    if ( isLogged() )
      System.out.println( name + ", setString: " + input );
  }

  public boolean setInputAndMatch( String input )
  {
    setInput( input );
    return matches();
  }

  public String getMatchedText()
  {
    return matched;
  }

  public String getRemainingText()
  {
    return remaining;
  }

  public Matcher2 repeat( int min, int max, int min1 )
  {
    // Hands CountedMatcher a clone of this matcher, not this instance itself.
    return new CountedMatcher( ( Matcher2 )clone(), min, max, min1 );
  }

  public Matcher2 repeat( PatternFactory pbase, int min, int max, int min1 )
  {
    // Builds from this matcher's name and the factory instead of from this instance.
    return new CountedMatcher( name, pbase, min, max, min1 );
  }

  public String toString()
  {
    return name;
  }
}
