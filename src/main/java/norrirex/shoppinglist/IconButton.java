package norrirex.shoppinglist;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/** IconButton is a white button showing the given text rendered as an image,
    black when enabled and gray when disabled.
 */
public class IconButton extends JButton {
	public IconButton(String text, boolean initial) {
		// The text is drawn as images, so the disabled look comes from the gray icon rather than
		// from the look and feel.
		super(new ImageIcon(TextImageRenderer.renderTextWithColor(text, Color.BLACK, initial)));
		setDisabledIcon(new ImageIcon(TextImageRenderer.renderTextWithColor(text, Color.GRAY, initial)));
		setContentAreaFilled(true);
		setBackground(Color.WHITE);
		setOpaque(true);
		// A black outer line with a one-pixel white inner line as padding.
		setBorder(BorderFactory.createCompoundBorder(
	       BorderFactory.createLineBorder(Color.BLACK),
	       BorderFactory.createLineBorder(Color.WHITE, 1)));
	}
}
