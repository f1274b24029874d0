/*
 * Collects URL parameters in insertion order and joins them onto a base URL. Submit and image
 * inputs also get an action listener on their button model. Pressing one rebuilds the URL from
 * every parameter held at that moment and sends the form pane there.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultButtonModel;

public class QueryBuilder {
	private Vector params = new Vector();
	private String encoding, baseUrl, formName;
	private BrowserPane form;

	public QueryBuilder(BrowserPane form, String formName, String baseUrl, String encoding) {
		this.form = form;
		this.formName = formName;
		this.baseUrl = baseUrl;
		this.encoding = encoding;
	}

	/** Add an input from the HTML form. */
	public void addInput(String name, String type, String value, Object model) {
		// type must be non-null, and for these two types model must be a DefaultButtonModel.
		if(type.equals("submit") || type.equals("image")) {
			((DefaultButtonModel)model).addActionListener(new ActionListener() {
				private final QueryBuilder query;
				
				{
					query = QueryBuilder.this;
				}
			
				public void actionPerformed(ActionEvent e) {
					// Rebuild the query from this model
					query.form.navigateTo(query.buildUrl());
				}
			});
		}
		UrlParameter param = new UrlParameter(name, type, value, model);
		params.add(param);
	}
	/** Add a single parameter not from the HTML form. */
	public void addParameter(String name, Object value) {
		UrlEncodedField param = new UrlEncodedField(name, value);
		params.add(param);
	}

	/** Add a select field that can be multiple. */
	public void addField(String name, Object value) {
		MultiSelectParameter param = new MultiSelectParameter(name, value);
		params.add(param);
	}

	public String buildUrl() {
		// Example: base "s" with parameters a and b gives "s?" + a.describe() + "&" +
		// b.describe(). With no parameters it is just "s?".
		String query = baseUrl + "?";
		boolean first = true;
		// Encode all parameters
		for(Enumeration e = params.elements(); e.hasMoreElements(); ) {
			if(!first)
				query += "&";
			NamedValue param = (NamedValue)e.nextElement();
			query += param.describe();
			first = false;
		}

		return query;
	}
}
