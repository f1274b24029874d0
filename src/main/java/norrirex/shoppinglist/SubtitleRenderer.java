package norrirex.shoppinglist;

import javax.swing.JLabel;

/**
 * Shows the name of a category as a subtitle line of a list.
 */
public class SubtitleRenderer extends JLabel implements ItemCallback {

	public SubtitleRenderer(String text) {
		super(text);
		setOpaque(false);
	}

	public void onItem(GroupNode category) {
		setText(category.getName());
	}
}
