package norrirex.shoppinglist;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JPanel;

/**
 * A transparent panel one text line high, used as the leading column of a row.
 */
public class RowSpacerPanel extends JPanel {
	private FontMetrics metrics;

	public RowSpacerPanel(Font font) {
		setOpaque(false);
		metrics = getFontMetrics(font);
	}

	public Dimension getPreferredSize() {
		return new Dimension(metrics.charWidth(' '), metrics.getHeight());
	}
}
