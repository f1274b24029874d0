package norrirex.shoppinglist;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label showing only an icon.
 */
public class IconLabel extends JLabel {

	public IconLabel(Icon icon) {
		super(icon);
	}
}
