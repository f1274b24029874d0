/*
 * setText stores the text, then underlines each URL match and tags it with a custom type
 * attribute. Mouse listeners read that attribute under the pointer: they switch to a hand cursor
 * over a link, and on a click they pass the tagged run's text to the browser command.
 */
package norrirex.shoppinglist;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Text pane that shows the URLs found in its text
 * as clickable hyperlinks.
 */
public class LinkTextPane extends FixedWidthTextPane {
	
	/**
	 * The custom type key is what the listeners test for; the underline only sets how links look.
	 */
	MutableAttributeSet linkAttributes;
	Cursor handCursor = new Cursor (Cursor.HAND_CURSOR);
	static Pattern URL_PATTERN= Pattern.compile("((http)|(ftp)|(mailto)|(news)|(file)):\\/\\/[^\\s\\<\\>\\[\\]\"'\\(\\)]*[^\\s\\<\\>\\[\\]\"'\\(\\)\\,\\.]");
	
	public LinkTextPane(String str, int preferedWidth) {
		// The pane starts empty and gets its real text only after linkAttributes exists, since
		// setText applies those attributes.
		super("", preferedWidth, true, 0);
		
		linkAttributes = new SimpleAttributeSet();
		linkAttributes.addAttribute("type", "SNCLink");
		StyleConstants.setUnderline(linkAttributes, true);
		setText(str);

        addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e){
            	int position = viewToModel(e.getPoint());
            	// The character element at this offset is the run sharing the same attributes, so
            	// for a link it spans the whole URL.
            	Element el = document.getCharacterElement(position);
            	AttributeSet a = el.getAttributes();
            	Object attr = a.getAttribute("type");
            	if (attr != null){
	            	if (attr.equals("SNCLink")){
	            		int start = el.getStartOffset();
	            		int end = el.getEndOffset();
	            		try {
							StringWriter err = new StringWriter();
							StringWriter out = new StringWriter();
							// An error dialog appears only when the command fails and has also
							// written something to its error output.
							if (!UiUtil.runBrowserCommand(document.getText(start, end - start),  out, err)
									&& !err.toString().equals("")){
								System.err.println("Hyperlink: error opening browser");
								System.err.println(err.toString());
								JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("errorOpeningBrowserMss"));
							}
	            		} catch (BadLocationException ex) {
							ex.printStackTrace();
						}
	            	}
            	}
            }
        });
        
        addMouseMotionListener(new MouseMotionAdapter(){
            public void mouseMoved(MouseEvent e){
            	int position = viewToModel(e.getPoint());
            	AttributeSet a = document.getCharacterElement(position).getAttributes();
            	Object attr = a.getAttribute("type");
            	if (attr != null && attr.equals("SNCLink")){
            		setCursor(handCursor);
            	}else{
            		setCursor(Cursor.getDefaultCursor());
            	}
            }
        });
        
	}
	
	public void setText(String str){
		super.setText(str);
		// Skips the link pass while the document is not yet available.
		if (document == null || URL_PATTERN == null)
			return;
		//replace URL with links
		Matcher m = URL_PATTERN.matcher(str);
		int begin = 0;
		while(m.find(begin)){
			String link = m.group();
			int start = m.start();
			begin = m.end();
			document.setCharacterAttributes(start, begin - start, linkAttributes, true);
		}
	}
}
