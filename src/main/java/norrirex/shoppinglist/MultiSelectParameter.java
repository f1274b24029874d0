/*
 * Builds a URL query fragment from the selected Option entries of the ListModel held in value.
 * Each entry becomes name=value, with the value URL-encoded in UTF-8, and pairs are joined by '&'.
 * With name "tag" and selected values "a b" and "c", it returns "tag=a+b&tag=c"; with none
 * selected, it returns an empty string.
 */
package norrirex.shoppinglist;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.swing.ListModel;
import javax.swing.text.html.Option;

public class MultiSelectParameter extends NamedValue {
  
  public MultiSelectParameter(String name, Object value){
    super(name, value);
  }

  public String describe() {
    // value must hold a ListModel of Option elements, or the casts fail.
    ListModel model = (ListModel) value;
    String params = "";
    for(int i=0; i<model.getSize(); i++) {
       Option o = (Option) model.getElementAt(i);
       if (o.isSelected()) {
        try {
          if (params.equals("")) {
            params = new StringBuffer().append(name).append("=").append(URLEncoder.encode(o.getValue(), "UTF-8")).toString();
          }
          else {
            params = new StringBuffer().append(params).append("&").append(name).append("=").append(URLEncoder.encode(o.getValue(), "UTF-8")).toString();
          }
        }
        catch (UnsupportedEncodingException e) {
          // If the encoding is unsupported, this entry is left out after the trace is printed.
          e.printStackTrace();
        }
       }
    }
    return params;
  }
  
}
