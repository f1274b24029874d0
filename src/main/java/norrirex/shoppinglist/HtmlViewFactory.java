/*
 * Chooses the Swing views for an HTML document: input tags get a NoOpFormView, images become grey
 * placeholder boxes when showImages is false, and every other element goes to the standard HTML
 * factory.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class HtmlViewFactory extends HTMLEditorKit.HTMLFactory
{
	boolean showImages;

	public HtmlViewFactory(boolean showImages)
	{
		this.showImages = showImages;
	}

	public View create(Element elem) {
		Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
		if(o == HTML.Tag.INPUT)
			return new NoOpFormView(elem);
		// With images turned off no image view is created; a component view supplies a box sized
		// from the tag's attributes instead.
		if(!showImages && o == HTML.Tag.IMG) {
			return new ComponentView(elem) {
				protected Component createComponent() {
					
					// placeholder box showing the image's alt text
					JComponent comp = new JComponent() {
						@Override
						public void paint(Graphics g) {
							g.setColor(Color.lightGray);
							// Fills only the area being repainted, then writes the alt text in
							// angle brackets with its baseline at half the box height.
							Rectangle r = g.getClipBounds();
							g.fillRect(r.x, r.y, r.width, r.height);
							AttributeSet attr = getAttributes();
							if(attr.getAttribute(HTML.Attribute.ALT) != null) {
								g.setColor(Color.black);
								g.drawString("<" + (String)attr.getAttribute(HTML.Attribute.ALT) + ">", 0, this.getSize().height / 2);
							}
						}
					};
					// The default of 40 by 40 pixels is kept for a dimension that is missing,
					// given as a percentage or not an integer, so width="120" height="30%" gives a
					// 120 by 40 box.
					int width = 40;
					int height = 40;
					AttributeSet attr = getAttributes();
					String str = (String)attr.getAttribute(HTML.Attribute.WIDTH);
					if(str != null) {
						try {
							if(str.indexOf("%") == -1)
								width = Integer.parseInt(str);
						}
						catch(NumberFormatException ex) {}
					}
					str = (String)attr.getAttribute(HTML.Attribute.HEIGHT);
					if(str != null) {
						try {
							if(str.indexOf("%") == -1)
								height = Integer.parseInt(str);
						}
						catch(NumberFormatException ex) {}
					}
					comp.setPreferredSize(new Dimension(width, height));
					return comp;
				}
			};
		}
		return super.create(elem);
	}
}
