/*
 * Strips the standalone attribute and the fixed doctype declaration from the opening text of a
 * character stream. The constructor reads up to 100 chars, cuts the first occurrence of each, and
 * pushes the rest back for later reads.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

public class HeaderStrippingReader extends PushbackReader
{
	public static String	standaloneDecl = "standalone=\"yes\"";
	public static String	doctypeDecl = "<!DOCTYPE mx2 SYSTEM \"mx2.dtd\">";

	public HeaderStrippingReader(Reader r)
		throws IOException
	{
        	super(r, 100);
		char buffer[] = new char[100];
		String s = String.copyValueOf(buffer, 0, this.read(buffer, 0, 100));
		int p = s.indexOf(standaloneDecl);
		if (p > -1)
			s = s.substring(0, p) + s.substring(p + standaloneDecl.length());
		p = s.indexOf(doctypeDecl);
		if (p > -1)
			s = s.substring(0, p) + s.substring(p + doctypeDecl.length());
		// Stripping only shortens the chunk, so it always fits the 100-char pushback buffer.
		this.unread(s.toCharArray());
	}

}
