package norrirex.shoppinglist;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 *  A combo box whose minimum, preferred and maximum widths are all fixed
 *  to the width given at construction.
 *
 */

   
@SuppressWarnings("serial")
public class FixedWidthComboBox extends JComboBox {

	/**
	 * Fixed width reported for minimum, preferred and maximum sizes; heights still come from the
	 * combo box itself.
	 */
	private int width;
	
	public FixedWidthComboBox(Vector v,int w){
		super(v);
		width = w;
	}
	public FixedWidthComboBox(Object[] o,int w){
		super(o);
	    width = w;
	}
	public Dimension getMinimumSize(){
	    return new Dimension(width,super.getMinimumSize().height);
	}
	public Dimension getPreferredSize(){
	    return new Dimension(width,super.getPreferredSize().height);
	}
	public Dimension getMaximumSize(){
	    return new Dimension(width,super.getMaximumSize().height);
	}
	
}
