/*
 * Builds a plain or mixed fraction from a parse match. A "fraction" descendant yields numerator
 * over denominator with no whole part. Otherwise an "intFrac" match supplies the whole number and
 * its "intFracVar" part supplies the fraction. Either form may be a single fraction character or
 * two "q" number matches.
 */
package norrirex.shoppinglist;

import java.util.Locale;
import java.util.Vector;

public class Fraction extends AbstractQuantity {

  int whole, numerator, denominator;
  String source;

  public Fraction(Locale locale, Matcher2 matcher) {
    this.locale=locale;
    this.source=matcher.getMatchedText();
    if (matcher.hasDescendant("fraction")) {
      Matcher2 input=matcher.findDescendant("fraction");
      whole=0;
  		if (input.hasDescendant("f"))
        applyVulgarFraction(input.findDescendant("f").getMatchedText().charAt(0));
      else  {
      	// The first "q" match is the numerator and the second is the denominator.
      	Vector v=input.findAllMatches("q");
        numerator=Integer.parseInt(((Matcher2)v.get(0)).getMatchedText());
        denominator=Integer.parseInt(((Matcher2)v.get(1)).getMatchedText());
  		}
    }
    else {
      Matcher2 input=matcher.findDescendant("intFrac");
      whole=Integer.parseInt(input.getChild(0).findChild("q").getMatchedText());
      input=input.findDescendant("intFracVar");
      if (input.hasDescendant("f"))
        applyVulgarFraction(input.findDescendant("f").getMatchedText().charAt(0));
      else  {
  			Vector v=input.findAllMatches("q");
			  numerator=Integer.parseInt(((Matcher2)v.get(0)).getMatchedText());
        denominator=Integer.parseInt(((Matcher2)v.get(1)).getMatchedText());
      }
    }
  }

  /**
   * Maps each listed fraction character to its numerator and denominator. Any other character
   * gives 0/1, so the value reduces to the whole part.
   */
  private void applyVulgarFraction(char v) {
	    if (v=='\u00BC') {
	      numerator=1;
			  denominator=4;
	    } else if (v=='\u00BD') {
	      numerator=1;
			  denominator=2;
	    } else if (v=='\u00BE') {
	      numerator=3;
			  denominator=4;
	    } else if (v=='\u2153') {
	      numerator=1;
			  denominator=3;
	    } else if (v=='\u2154') {
	      numerator=2;
			  denominator=3;
	    } else if (v=='\u2155') {
	    		numerator=1;
				  denominator=5;
		} else {
			  numerator=0;
			  denominator=1;
	  	}
	}
 
  /**
   * For example, whole 1, numerator 3 and denominator 4 gives 1.75.
   */
  public double getValue() { return whole+((double)numerator)/denominator; }

  public String getUnitName() {
    return MeasureFormatter.toMixedFraction(whole, numerator, denominator);
  }

}
