/*
 * Combines matchers as alternatives over the same input: the first child that succeeds supplies
 * the matched and remaining text and becomes the sole entry in children. matches tries every child
 * from scratch. reset followed by repeated advance walks the children in order, asking each for
 * further matches before moving to the next.
 */
package norrirex.shoppinglist;

import java.util.Enumeration;
import java.util.Vector;

public class MatchCollection extends Matcher2
{
	Vector		matchers;
	/**
	 * Position of the child that advance is working on; reset sets it to 0 and feeds that child
	 * the input, which advance needs before its first call.
	 */
	int		index = -1;

	public MatchCollection(String id)
	{
		name = id;
		matchers = new Vector();
	}

	private MatchCollection(String id, Vector m)
	{
		name = id;
		matchers = m;
	}
	
	/**
	 * Copies each child through its own clone, so the new collection doesn't share matcher state
	 * with this one.
	 */
	public Object clone()
	{
		Vector v = new Vector();
		Enumeration i = matchers.elements();
		while (i.hasMoreElements())
			v.add(((Matcher2)i.nextElement()).clone());
		return new MatchCollection(name, v);
	}

	public void addMatcher(Matcher2 matcher)
	{
		matchers.add(matcher);
	}

	public void reset()
	{
		index = 0;
		if (matchers.size() > 0)
			((Matcher2)matchers.get(0)).setInput(input);
	}

	public boolean matches()
	{
		reset();
		Enumeration i = matchers.elements();
		while (i.hasMoreElements())
		{
			Matcher2 s = (Matcher2)i.nextElement();
			s.setInput(input);
			if (s.matches())
			{
				matched = s.getMatchedText();
				remaining = s.getRemainingText();
				children.removeAllElements();
				children.add(s);
				if (isLogged())
					System.out.println("Match all collection " + this +
							" matched " + matched);
				return true;
			}
		}

		children.removeAllElements();
		matched = null;
		remaining = null;
		if (isLogged())
			System.out.println("Match all collection " + this +
					" could not match "+input);
		return false;
	}

	public boolean advance()
	{
		while (index < matchers.size())
		{
			Matcher2 m = (Matcher2)matchers.get(index);
			if (isLogged())
				System.out.println("Collection " + this + ", next match " + m +
					" (" + index + ") : " + input);

			if (m.advance())
			{
				matched = m.getMatchedText();
				remaining = m.getRemainingText();
				children.removeAllElements();
				children.add(m);
				if (isLogged())
					System.out.println("Collection " + this + " matched " + m +
						" : " + matched + ", remains: " + remaining);
				return true;
			}
			else
			{
				if (isLogged())
					System.out.println("Collection " + this + ", next match " + m +
						" (" + index + ") could not match: " + input);
				// Only the child about to be tried gets the input, so each one starts fresh when
				// advance reaches it.
				index++;
				if (index < matchers.size())
					((Matcher2)matchers.get(index)).setInput(input);
			}
		}

		matched = null;
		remaining = null;
		children.removeAllElements();
		if (isLogged())
			System.out.println("Next match collection " + this +
					" could not match "+input);
		return false;
	}
}
