/*
 * run walks the enumeration once, handing each element to processItem and counting it, while the
 * progress getters read index and total; an exception ends the walk and is kept as the error.
 */
package norrirex.shoppinglist;

import java.util.Enumeration;

/**
 * A background task that processes each element of an enumeration in turn.
 */
public abstract class EnumerationIterator implements ThreadTask {

	Enumeration elements;
	int total;
	int index=0;
	Object current=null;
	boolean finished=false;
	Exception error=null;

	public EnumerationIterator(Enumeration elements, int total) {
		this.elements=elements;
		this.total=total;
	}

	public int getProgress() { return index; }

	public int getTotal() { return total; }

	public String getStatus() { return null; }

	public void stop() {
	}

	public boolean isRunning() { return !finished; }

	public abstract boolean processItem(Object item) throws Exception;

	public boolean isCancelled() { return error!=null; }

	public boolean hasError() { return error!=null; }

	public Exception getError() { return error; }

	public void run() {
		// The counters are reset, but the enumeration is not rewound, so a second run sees only
		// the elements left.
		error=null;
		index=0;
		finished=false;
		try {
			while (elements.hasMoreElements() && !finished) {
				current=elements.nextElement();
				processItem(current);
				// index advances only after processItem returns, so after an error getProgress
				// counts just the elements handled without exception.
				index++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			error=e;
		}
		finished=true;
	}

}
