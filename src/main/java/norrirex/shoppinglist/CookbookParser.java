/*
 * Parses a cookbook XML document read from the reader, passed through HeaderStrippingReader, with
 * a SAX parser feeding a RecipeXmlHandler; the whole parse runs in the constructor, and getResult
 * then returns the handler's recipes.
 */
package norrirex.shoppinglist;

import java.io.Reader;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class CookbookParser {

	RecipeXmlHandler handler;

	public CookbookParser(Category3 owner, Reader in, Locale locale)
		throws Exception {
		handler = new RecipeXmlHandler(owner, locale);
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// do not resolve external entities or DTDs
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = parserFactory.newSAXParser();
		// The reader is closed whether parsing succeeds or fails, and a failure is rethrown to the
		// caller.
		try {
			parser.parse(new InputSource(new HeaderStrippingReader(in)), handler);
			in.close();
		} catch (Exception e) {
			in.close();
			throw e;
		}
	}

	public Vector getResult() {
		return handler.getRecipes();
	}
}
