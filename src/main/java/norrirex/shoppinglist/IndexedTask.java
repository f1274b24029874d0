/*
 * Calls matchAt for each position from 0 up to total on a worker thread, counting matches and
 * recording the last matching position. An exception stops the loop, is kept as the error and
 * makes isCancelled true. The finished flag is then set.
 */
package norrirex.shoppinglist;

public abstract class IndexedTask implements ThreadTask {

	int count=0;
	int lastMatch=-1;
  int index=0, total;
  boolean finished=false;
  Exception error=null;
  
  public IndexedTask(int total) {
  	this.total=total;
  }
	
	public int getProgress() { return index; }

	public int getTotal() { return total; }

	public abstract String getStatus();
  
	public void stop() {
	}

	public boolean isRunning() { return !finished; }

  public abstract boolean matchAt(int position) throws Exception;
	
  public boolean isCancelled() { return error!=null; }
  
  public Exception getError() { return error; }
	
  public void run() {
  	// Resets all counters so the same task can be run again.
  	error=null;
  	count=0;
  	lastMatch=-1;
  	index=0;
  	finished=false;
  	try {
	  	for (int i=0;i<total && !finished; i++) {
	  		index=i;
	  		if (matchAt(i)) {
	  			lastMatch=i;
	  			count++;
	  		}
	    }
  	} catch (Exception e) {
  		e.printStackTrace();
  		error=e;
  	}
  	finished=true;
  }

}
