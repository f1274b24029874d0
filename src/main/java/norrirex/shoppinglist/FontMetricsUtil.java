/*
 * Parses recipe XML from the given reader with a SAX parser. Each element goes to a
 * RecipeXmlHandler2 built on the context, and the recipes that handler gathered are returned.
 */
package norrirex.shoppinglist;

import java.io.Reader;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Reads the recipes of a Shop'NCook (.scx) document.
 */
public class FontMetricsUtil {
	Category3 context;
	Reader reader;

	public FontMetricsUtil(Category3 context, Reader reader) {
		this.context = context;
		this.reader = reader;
	}

	public Vector readRecipes() throws Exception {
		RecipeXmlHandler2 handler = new RecipeXmlHandler2(context);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// External entities and external DTD loading are turned off, so parsing reads nothing
		// beyond the given reader.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = factory.newSAXParser();
		try {
			parser.parse(new InputSource(reader), handler);
		} finally {
			// The reader is closed even when parsing throws, so a second call would read from a
			// closed reader.
			reader.close();
		}
		return handler.getRecipes();
	}
}
