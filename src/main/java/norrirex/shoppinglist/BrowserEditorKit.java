package norrirex.shoppinglist;

import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

/**
 * The HTML editor kit of the browser pane: form inputs do nothing and,
 * unless images are shown, images are drawn as boxes with their alternate text.
 */
public class BrowserEditorKit extends HTMLEditorKit {

	private ViewFactory factory;

	public BrowserEditorKit(boolean showImages) {
		factory = new HtmlViewFactory(showImages);
	}

	public ViewFactory getViewFactory() {
		return factory;
	}
}
