/*
 * Turns one named value into a URL query fragment of the form name=encoded-value, using URLEncoder
 * with UTF-8. What gets encoded depends on the type of the inherited value field: a toggle button
 * model contributes only while selected, a PlainDocument contributes its current text, and
 * anything else contributes the fixed value2 string.
 */
package norrirex.shoppinglist;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.swing.DefaultButtonModel;
import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class UrlParameter extends NamedValue {
	String name3;
	String value2;
	
	/**
	 * A null value is stored as the empty string, so describe never encodes null.
	 */
	public UrlParameter(String name2, String name3, String value, Object object) {
		super(name2, object);
		this.name3 = name3;
		if (value == null) {
			value2 = "";
		} else {
			value2 = value;
		}
	}


	/**
	 * URLEncoder turns spaces into '+', so a value2 of "salt & pepper" yields
	 * name=salt+%26+pepper. An unselected toggle yields an empty string rather than "name=".
	 */
	public String describe() {
		try {
			// toggle models extend DefaultButtonModel, so they are checked first
			if (value instanceof JToggleButton.ToggleButtonModel) {
				if (((JToggleButton.ToggleButtonModel) value).isSelected()) {
					return name + "=" + URLEncoder.encode(value2, "UTF-8");
				}
				return "";
			} else if (value instanceof DefaultButtonModel) {
				return name + "=" + URLEncoder.encode(value2, "UTF-8");
			} else if (value instanceof PlainDocument) {
				PlainDocument d = (PlainDocument) value;
				try {
					return name + "=" + URLEncoder.encode(d.getText(0, d.getLength()), "UTF-8");
				} catch (BadLocationException e) {
					return name + "=";
				}
			}
			return name + "=" + URLEncoder.encode(value2, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return name + "=";
	}
	
}
