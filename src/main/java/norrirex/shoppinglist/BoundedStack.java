package norrirex.shoppinglist;

import java.util.Stack;

/**
 * Stack of fixed size.
 * New items are added on the top, old items drop off the bottom if the
 * stack gets too tall. A negative size means no limit.
 */
public class BoundedStack extends Stack {

	/**
	 * A negative size never trims; index 0 is the bottom, so the oldest item is dropped.
	 */
	private int maxSize;
	
	public BoundedStack(int size){
		maxSize = size;
	}
	
	public Object push(Object item) {
		super.push(item);
		if(maxSize > -1 && size() > maxSize) {
			remove(0);
		}
		return item;
	}
	
	
}
