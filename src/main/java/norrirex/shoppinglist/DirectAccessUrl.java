package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
	This class is used to determine the contents of the
	'DirectAccessURL3_0.txt' file on the server.
*/

public class DirectAccessUrl
{
	/** A previously read URL is held in this variable which is initially
		initialized to a null pointer. The first time the URL is requested, it
		is requested from the server and held for further access.
	*/

	protected static String cachedUrl=null;

	/** Reads the first line of the 'DirectAccessURL3_0.txt' file from the
		server.
	*/

	private static void fetchUrl() throws
		MalformedURLException, IOException
	{
		HttpURLConnection connection=(HttpURLConnection)
			(new URL("http://www.downloads.example/" +
				"DirectAccessURL3_0.txt")).openConnection();

		BufferedReader in=null;

		try
		{
			// create input stream
			in= new BufferedReader(new
				InputStreamReader(connection.getInputStream()));

			// read the first line of the file
			cachedUrl=in.readLine();

			in.close();

		}
		catch (IOException e)
		{
			// The reader is closed before rethrowing, so a failed read does not leave the stream
			// open. The caller still gets the exception.
			if (in!=null) in.close();
			throw e;
		}
	}

	public static String getUrl() throws
		MalformedURLException, IOException
	{
		// A successful read is cached for all later calls. A failed read, or an empty file, leaves
		// the cache null, so the next call asks the server again.
		if (cachedUrl==null)
			fetchUrl();

		return cachedUrl;
	}
}
