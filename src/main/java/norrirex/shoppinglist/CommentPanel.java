/*
 * Shows a fixed-size panel with a title label above a word-wrapping text area that scrolls only
 * vertically. The text is read and replaced through the TextHolder methods, which act directly on
 * the text area.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class CommentPanel extends JPanel implements TextHolder {

	private CategoryLabel title;
	private JTextArea textArea;

	private int width;

	public CommentPanel(String text, int width, final boolean focusable) {

		this.width = width;

		setOpaque(false);

		setLayout(new BorderLayout());

		title = new CategoryLabel(
			ShoppingList.getPreference("commentTitle"),
			true,
			5,
			width);

		// On a 1.3 runtime, focusability comes from overriding isFocusable. On other runtimes it
		// is set with setFocusable; both give the value passed to the constructor.
		if (System.getProperty("java.specification.version").equals("1.3"))
			textArea = new JTextArea(text) {
				public boolean isFocusable() {
					return focusable;
				}
			};
		else {
			textArea = new JTextArea(text);
			textArea.setFocusable(focusable);
		}
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setViewportView(textArea);

		add(title, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Width comes from the constructor and height is fixed at 100. Because the preferred size
	 * equals this minimum, layouts keep the panel at that size.
	 */
	public Dimension getMinimumSize() {
		return new Dimension(width, 100);
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	// TextHolder interface

	public void setText(String text) {
		textArea.setText(text);
	}

	public String getText() {
		return textArea.getText();
	}
}
