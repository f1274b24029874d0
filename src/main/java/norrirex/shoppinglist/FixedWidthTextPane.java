/*
 * The size overrides pin the minimum, preferred and maximum widths to the given value when it is
 * positive. A width of zero or less leaves every size to the superclass.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;

/**
 * Text pane whose preferred width is fixed from outside,
 * while its height follows its contents.
 */
public class FixedWidthTextPane extends AlignedTextPane {
	private int width;
	
	public FixedWidthTextPane(String str, int width, boolean centered, int horizontalAlignment) {
		super(str, centered, horizontalAlignment);
		this.width = width;
	}
			
	/**
	 * The minimum height is taken from the preferred height, so layouts that ask for the minimum
	 * still get the full text height.
	 */
	public Dimension getMinimumSize(){
		if (width > 0)
			return new Dimension(width, super.getPreferredSize().height);
		else
			return super.getMinimumSize();
	}
	public Dimension getPreferredSize(){
		if (width > 0)
			return new Dimension(width, super.getPreferredSize().height);
		else
			return super.getPreferredSize();
	}
	public Dimension getMaximumSize(){
		if (width > 0)
			return new Dimension(width, super.getMaximumSize().height);
		else
			return super.getMaximumSize();
	}
 
	
}
