/*
 * Performs one HTTP request and reads the reply as text. sendRequest optionally writes a body and
 * opens a reader through openReader, which also leaves a CountingInputStream in countingStream. It
 * then hands the reading to a ThreadTask started through ProgressRunner. The task keeps the first
 * line and gathers the remaining lines in response. Afterwards an IOException recorded by the task
 * is rethrown, and otherwise the first line is returned.
 */
package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class TextFetcher extends ServerConnection {
	protected String tag;
	CountingInputStream countingStream = null;
	public TextFetcher(String aTag) {
		tag = aTag;
	}
	protected BufferedReader openReader(final HttpURLConnection httpconn) throws IOException {
		String contentType = httpconn.getContentType();
		// Takes the charset parameter from the content type. For "text/html; charset=UTF-8; x=1"
		// the start lands just after "charset=" and the end at the next semicolon, giving "UTF-8".
		// If no semicolon follows, the rest of the string is used.
		int charsetStart = contentType == null ? -1 : contentType.indexOf("charset=");
		if (charsetStart != -1)
			charsetStart += "charset=".length();
		int charsetEnd = charsetStart == -1 ? -1 : contentType.indexOf(";", charsetStart);
		String charset = null;
		if (charsetStart != -1) {
			if (charsetEnd == -1)
				charset = contentType.substring(charsetStart);
			else
				charset = contentType.substring(charsetStart, charsetEnd);
		}
		InputStream stream = httpconn.getInputStream();
		// Kept in a field so that sendRequest can hand it to the task for progress reporting.
		countingStream = new CountingInputStream(stream);
		if (charset != null) {
			try {
				return new BufferedReader(new InputStreamReader(countingStream, charset));
			} catch(UnsupportedEncodingException e) {
				// fall back to the default charset
			}
		}
		return new BufferedReader(new InputStreamReader(countingStream));
		
	}
	public String sendRequest(String aURL, String aData, final String aMethod)
	throws MalformedURLException, IOException, ProtocolException {
		HttpURLConnection httpconn;
		url = new URL(aURL);
		httpconn = (HttpURLConnection)url.openConnection();
		
		// Without a body no method is set, so the connection keeps its default GET and aMethod has
		// no effect.
		if (aData != null) {
			httpconn.setRequestMethod(aMethod);
			httpconn.setDoOutput(true);
			
			PrintWriter pw = new PrintWriter(httpconn.getOutputStream());
			pw.print(aData);
			pw.flush();
			pw.close();
		}
		final int contentLength = httpconn.getContentLength();
		
		final BufferedReader in = openReader(httpconn);
		
		
		// The task holds its own reference to the counting stream, and the field is cleared once
		// it is taken.
		final CountingInputStream stringSource = countingStream;
		countingStream = null;
		var task =
				new ThreadTask() {
					boolean finished = false;
					Exception error = null;
					public int getProgress() {
						return stream.getProgress();
					}
					final CountingInputStream stream = stringSource;
					final BufferedReader lines = in;
					// Progress units are the content length divided by 50. An unknown length of
					// -1, or any length below 50, gives 0, which getTotal reports as -1.
					final int total = contentLength/50;
					public int getTotal() {
						return total == 0 ? -1 : total;
					}
					public String getStatus() {
						return null;
					}
					public void stop() {
					}
					public boolean isRunning() {
						return !finished;
					}
					public boolean isCancelled() {
						return error != null;
					}
					public Exception getError() {
						return error;
					}
					public void run()  {
						error = null;
						finished = false;
						firstLine = "";
						try {
							try {
								// A reply with no lines leaves firstLine empty rather than null.
								String temp = firstLine = lines.readLine();
								if (temp == null)
									firstLine = "";
								
								response = new StringBuffer("");
								while ((temp = lines.readLine()) != null) {
									response.append(temp + "\n");
								}
								
								lines.close();
							} catch (IOException e) {
								try {
									lines.close();
								} catch (IOException ex) {
								}
								throw e;
							}
						} catch (Exception e) {
							e.printStackTrace();
							error = e;
						}
						finished = true;
					}
					String firstLine = "";
					public String getFirstLine() {
						return firstLine;
					}
				};
		new ProgressRunner(task, tag).start2();
		
		// Only IOException and its subclasses are rethrown. Any other recorded exception falls
		// through, and whatever first line was read is returned.
		if (task.isCancelled()) {
			Exception e = task.getError();
			if (e instanceof MalformedURLException)
				throw (MalformedURLException)e;

			if (e instanceof IOException)
				throw (IOException)e;

			if (e instanceof ProtocolException)
				throw (ProtocolException)e;
			
		}
		return task.getFirstLine();
	}
}
