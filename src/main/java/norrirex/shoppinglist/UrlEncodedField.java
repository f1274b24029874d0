package norrirex.shoppinglist;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Form post data with value that needs url encoding
 */

public class UrlEncodedField extends NamedValue {

	/**
	 * Creates a named value using the provided name and value
	 * @param name the name string
	 * @param value the value associated with the name
	 */
	public UrlEncodedField(String name, Object value) {
		super(name, value);
	}

	/**
	 * Formats field as name=value, the value being the url encoded text of the PlainDocument
	 */
	public String describe() {
		// Encode field in UTF-8
		PlainDocument doc = (PlainDocument) value;
		try {
			// Encodes the whole document text as UTF-8 form data, e.g. "a b&c" gives "a+b%26c".
			return name+"="+URLEncoder.encode(doc.getText(0, doc.getLength()), "UTF-8");
		} catch (BadLocationException e) {
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// On failure the field is sent with an empty value.
		return name+"=";
	}

}
