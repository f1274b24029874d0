/*
 * Input stream wrapper that tallies the bytes passed through read and skip, so a progress display
 * can poll getProgress. End of stream (-1) adds nothing, and reset starts the tally from zero
 * again.
 */
package norrirex.shoppinglist;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends FilterInputStream {
	
	long bytesRead = 0;
	
	public CountingInputStream(InputStream in) {
		super(in);
	}

	public int getProgress(){
		// The cast applies before dividing, so progress is counted in 50-byte steps: 1234 bytes
		// gives 24.
		return  ((int)bytesRead/50);
	}
	
	public int read() throws IOException{
		int b = super.read();
		if (b != -1)
			bytesRead++;
		return b;
	}
	
	public int read(byte[] b) throws IOException{
		int result = super.read(b);
		if (result != -1)
			bytesRead+=result;
		return result;
	}
	
	public int read(byte[] b, int off, int len) throws IOException{
		int result = super.read(b, off, len);
		if (result != -1)
			bytesRead+=result;
		return result;
	}

	public void reset() throws IOException{
		super.reset();
		bytesRead = 0;
	}
	
	public long skip(long l) throws IOException{
		long result = super.skip(l);
		bytesRead+=result;
		return result;
	}

}
