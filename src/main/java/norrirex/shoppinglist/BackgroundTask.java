/*
 * Wraps an input stream as a thread task whose run() calls execute() once, storing any thrown
 * exception as the error and then marking the task finished. The status is always null and stop()
 * does nothing.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.io.InputStream;

public abstract class BackgroundTask extends CountingInputStream implements ThreadTask {

  boolean finished;
  Exception error;

  public BackgroundTask(InputStream in) {
  	super(in);
  	finished=false;
  	error=null;
  }
  
	public int getTotal() {
	  try {
	    int n=0;
      n+=available();
      // Adds the bytes already read to those still available and divides by 50, e.g. 1000 read
      // plus 500 available gives 30. An I/O error yields -1.
      return (int)(n+bytesRead)/50; // estimate from the bytes read and still available
	  } catch (IOException e) {
	    return -1;
	  }
	}

	public String getStatus() { return null; }
  
	public void stop() {
	}

	public boolean isRunning() { return !finished; }

  public boolean isCancelled() { return error!=null; }
  
  public Exception getError() { return error; }
	
  public void run() {
  	error=null;
  	bytesRead=0;
  	finished=false;
  	try {
  	  execute();
  	} catch (Exception e) {
  	  e.printStackTrace();
  	  error=e;
  	}
  	finished=true;
  }
  
  public abstract void execute() throws Exception;

}
