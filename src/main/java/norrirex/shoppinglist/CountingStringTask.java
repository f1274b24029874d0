/*
 * String reader that counts the characters it hands out and also serves as a ThreadTask. run
 * clears the count and the flags, calls the subclass's execute, stores any exception that execute
 * throws and then marks the task finished. Progress and total both use 50-character steps, so a
 * poller can compare them directly.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.io.StringReader;

public abstract class CountingStringTask extends StringReader implements ThreadTask{
	int length;
	long charsRead = 0;
	/**
	 * These two fields are volatile so that a thread polling isRunning or getError sees the values
	 * set by the thread running run.
	 */
	volatile boolean finished = false;
	volatile Exception error = null;
	
	public CountingStringTask(String str) {
		super(str);
		length = str.length();
	}
	
	public int read() throws IOException{
		int b = super.read();
		if (b != -1)
			charsRead++;
		return b;
	}
	
	public int read(char[] b) throws IOException{
		int result = super.read(b);
		if (result != -1)
			charsRead+=result;
		return result;
	}
	
	public int read(char[] b, int off, int len) throws IOException{
		int result = super.read(b, off, len);
		if (result != -1)
			charsRead+=result;
		return result;
	}

	public void reset() throws IOException{
		super.reset();
		charsRead = 0;
	}
	
	public long skip(long l) throws IOException{
		long result = super.skip(l);
		charsRead+=result;
		return result;
	}

	public int getProgress(){
		return  ((int)charsRead/50);
	}

	public int getTotal(){
		return  (int)(length/50);
	}

	public String getStatus(){
		return null;
	}
	
	public void stop(){
		;
	}

	public boolean isRunning(){
		return !finished;
	}

	/**
	 * Reports true only when execute threw; stop does nothing, so a failure is the only way this
	 * becomes true.
	 */
	public boolean isCancelled(){
		return error != null;
	}

	public Exception getError(){
		return error;
	}
	
	public abstract void execute() throws Exception;
	
    public void run(){
    	error = null;
		charsRead = 0;
		finished = false;
		try {
			execute();
		} catch (Exception e) {
			e.printStackTrace();
			 error = e;
		}
		finished = true;
    }
}
