/*
 * Runs processFile over every index of a file array on a worker thread, counting successes and
 * remembering the last successful file, whose name becomes the status. Any exception ends the
 * loop, is stored as the error and makes isCancelled true. The finished flag is set either way.
 */
package norrirex.shoppinglist;

import java.io.File;

public abstract class FileScanTask implements ThreadTask {

	int successCount=0;
	int lastIndex=-1;
  int currentIndex=0;
  File[] files;
  boolean finished=false;
  Exception error=null;
  
  public FileScanTask(File[] files) {
  	this.files=files;
  }
  
  public int getSuccessCount() { return successCount; } 
  
	public int getProgress() { return currentIndex; }

	public int getTotal() { return files.length; }

	public String getStatus() { 
	  if (lastIndex!=-1)
	  	return files[lastIndex].getName();
	  else return null;
	}
  
	public void stop() {
	}

	public boolean isRunning() { return !finished; }

  public abstract boolean processFile(int i) throws Exception;
	
  public boolean isCancelled() { return error!=null; }
  
  public Exception getError() { return error; }
	
  public void run() {
  	// Resets all counters so the same task can be run again.
  	error=null;
  	successCount=0;
  	lastIndex=-1;
  	currentIndex=0;
  	finished=false;
  	try {
	  	for (int i=0;i<files.length && !finished; i++) {
	  		// Progress reports the index being processed, so it reaches length-1 rather than
	  		// length before the task finishes.
	  		currentIndex=i;
	  		if (processFile(i)) {
	  			lastIndex=i;
	  			successCount++;
	  		}
	    }
  	} catch (Exception e) {
  		e.printStackTrace();
  		error=e;
  	}
  	finished=true;
  }

}
