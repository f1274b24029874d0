package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Every call reconfigures the same static label and window, so text, colours and alignment from
 * one call carry into the next unless reset.
 */
public class TextImageRenderer {
	static JWindow window;
	static JLabel label;
	
	// Off-screen window used to lay out the label
	static {
		window = new JWindow();
		label = new JLabel("something");
		window.getContentPane().add(label);
		window.pack();		
	}
	
	public static Image renderText(String s) {
		label.setText(s);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setForeground(Color.GRAY);
		label.setOpaque(false);
		// pack resizes the label to the new text before its size is read.
		window.pack();
		Image i = label.createImage(label.getWidth(), label.getHeight());
		label.paint(i.getGraphics());
		return i;
	}
	
	public static Image renderTextWithColor(String s, Color c, boolean useSquare) {
		label.setText(s);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setForeground(c);
		label.setBackground(Color.WHITE);
		label.setOpaque(true);
		window.pack();
		int labelWidth = label.getWidth();
		int labelHeight = label.getHeight();

		// Optionally make the image square, using the larger dimension
		if (useSquare) {
			if (labelWidth > labelHeight) {
				labelHeight = labelWidth;
			} else {
				labelWidth = labelHeight;
			}
		}
		
		Image i = label.createImage(labelWidth, labelHeight);
		Graphics g = i.getGraphics();
		// Paint a white region of the correct dimensions before
		// rendering the text centered in it
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, labelWidth, labelHeight);
		// Centers the label inside the possibly larger square. The offset is 0 along the dimension
		// that was not enlarged.
		g.translate((labelWidth - label.getWidth())/2, 
					(labelHeight - label.getHeight())/2);
		label.paint(g);
		return i;
	}
}
